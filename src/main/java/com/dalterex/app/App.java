package com.dalterex.app;

import android.app.Application;

import com.dalterex.app.core.modules.base.DalterexSDK;

/**
 * The application: starts the SDK and its modules.
 */
public class App extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        DalterexSDK.init(this);
    }
}
