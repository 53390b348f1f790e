package com.dalterex.app.core.modules.base;

import android.content.Context;

import com.dalterex.app.R;

/**
 * Holds the app configuration read from the settings resource (res/values/settings.xml).
 */
public class ConfigMgr {
    public final Config config = new Config();

    public static class Config {
        /** Unit that speeds are shown in: "km/h" or "mph". */
        public String speedUnit;
        public final Features features = new Features();
    }

    public static class Features {
        public boolean battery;

        public boolean isBatterySupported() {
            return battery;
        }
    }

    public void load(Context context) {
        config.speedUnit = context.getString(R.string.speed_unit);
        config.features.battery = context.getResources().getBoolean(R.bool.feature_battery);
    }
}
