package com.dalterex.app.ui.handler;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

/**
 * A part of a screen that a container activity hosts: it is handed the container's intent, then
 * its own view hierarchy to bind.
 */
public abstract class AbsHandlerViewLayout extends FrameLayout {
    public Context context;

    public AbsHandlerViewLayout(Context context) {
        super(context);
        this.context = context;
    }

    public AbsHandlerViewLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public AbsHandlerViewLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
    }

    public String getString(int resId) {
        return context.getString(resId);
    }

    public abstract void handleIntent(Intent containerIntent);

    public abstract void handleView(View root);
}
