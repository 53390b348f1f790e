package com.dalterex.app.ui.activity.abs;

import android.app.Activity;
import android.content.res.Configuration;

import com.dalterex.app.ui.widget.sport.views.AbsPanelView;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the app's screens: passes its resume, pause and destroy on to the panels in its layout
 * (each AbsPanelView adds itself to panels).
 */
public class BaseActivity extends Activity {
    public final List<AbsPanelView> panels = new ArrayList<>();

    public boolean isPortrait() {
        return getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
    }

    @Override
    protected void onResume() {
        super.onResume();
        for (AbsPanelView panel : panels) {
            panel.onActivityResume(this);
        }
    }

    @Override
    protected void onPause() {
        for (AbsPanelView panel : panels) {
            panel.onActivityPause(this);
        }
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        for (AbsPanelView panel : panels) {
            panel.onActivityDestroy(this);
        }
        panels.clear();
        super.onDestroy();
    }
}
