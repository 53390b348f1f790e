package com.dalterex.app.ui.widget.sport.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.dalterex.app.ui.activity.abs.BaseActivity;

/**
 * A panel in the layout of a BaseActivity, which it joins on creation so that the activity's
 * resume, pause and destroy reach it.
 */
public abstract class AbsPanelView extends FrameLayout {
    public BaseActivity hostActivity;

    public AbsPanelView(Context context) {
        this(context, null);
    }

    public AbsPanelView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AbsPanelView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        if (context instanceof BaseActivity) {
            hostActivity = (BaseActivity) context;
            hostActivity.panels.add(this);
        }
    }

    public void onActivityResume(BaseActivity activity) {
    }

    public void onActivityPause(BaseActivity activity) {
    }

    public void onActivityDestroy(BaseActivity activity) {
    }
}
