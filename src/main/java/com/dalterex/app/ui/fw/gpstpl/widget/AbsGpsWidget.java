/*
 * Base class for custom views that draw GPS track data according to a style object. setStyleData
 * stores the style, resolves its source through the style's resolver, calls the subclass hook
 * onStyleSet and only then sets ready; until then onDraw draws nothing. On each draw, onDraw calls
 * init while initialized is false, so subclasses build their paints on the first draw and must set
 * initialized themselves. onLayout caches the size, the half sizes and the radius used for
 * drawing.
 */
package com.dalterex.app.ui.fw.gpstpl.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

import base.kit.app.logic.gps.template.model.style.WidgetStyle;
import app.track.present.DataPresenter;
import app.track.present.TrackPlayer;

public abstract class AbsGpsWidget<T extends WidgetStyle> extends View {
    public T style;
    public Context context;

    public boolean ready = false;
    public boolean initialized = false;
    public int width;
    public int height;
    public int halfWidth;
    public int halfHeight;
    public int radius;

    public AbsGpsWidget(Context context) {
        super(context);
    }

    public AbsGpsWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AbsGpsWidget(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public abstract void drawContent(Canvas canvas);

    public abstract void setGnrmcData(DataPresenter presenter);

    public abstract void onStyleSet();

    public abstract void init();

    @Override
    public void onDraw(Canvas canvas) {
        if (!ready) return;

        if (!initialized) {
            init();
        }

        drawContent(canvas);
    }

    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        width = getWidth();
        height = getHeight();
        halfWidth = width / 2;
        halfHeight = height / 2;
        // radius is the smaller half size, e.g. 200x120 gives 60, so a circle centred at the half
        // sizes fits the view.
        radius = Math.min(halfWidth, halfHeight);
    }

    public void setStyleData(T style) {
        this.style = style;

        this.context = getContext();
        this.style.resolved = this.style.resolver.resolve(style.source);

        this.onStyleSet();

        ready = true;
    }

    public void setDataSource(TrackPlayer trackPlayer) {

    }
}
