/*
 * Draws a two-state switch whose size comes from the thumb width and the margins. Clicking toggles
 * it through CompoundButton, and onDraw paints the track and thumb from isChecked and isEnabled.
 */
package com.dalterex.app.ui.widget.config;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.widget.CompoundButton;

/**
 * An on/off switch: a round thumb on a track, tinted when on.
 */
public class SwitchButton extends CompoundButton {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF track = new RectF();
    private int tintColor = Color.BLUE;
    private int thumbWidth = 40;
    private float marginLeft, marginTop, marginRight, marginBottom;

    public SwitchButton(Context context) {
        super(context);
        setClickable(true);
    }

    /** Space around the thumb; negative values let it stand out of the track. */
    public void setThumbMargin(float left, float top, float right, float bottom) {
        marginLeft = left;
        marginTop = top;
        marginRight = right;
        marginBottom = bottom;
        requestLayout();
    }

    public void setTintColor(int color) {
        tintColor = color;
        invalidate();
    }

    /** A height of 0 makes the thumb round. */
    public void setThumbSize(int width, int height) {
        thumbWidth = width;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Asks for two thumbs wide plus the side margins, and one thumb tall plus the top and
        // bottom margins: width 40 with no margins measures 80 by 40.
        int height = Math.round(thumbWidth + marginTop + marginBottom);
        int width = Math.round(2 * thumbWidth + marginLeft + marginRight);
        // Never asks below one thumb width either way, even when negative margins shrink the sum;
        // resolveSize still honours the parent's spec.
        setMeasuredDimension(resolveSize(Math.max(width, thumbWidth), widthMeasureSpec),
                resolveSize(Math.max(height, thumbWidth), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float r = thumbWidth / 2f;
        float cy = getHeight() / 2f;
        // The track spans the full width and is one thumb high, centred vertically.
        track.set(0, cy - r, getWidth(), cy + r);
        paint.setColor(isChecked() ? tintColor : Color.LTGRAY);
        // A disabled switch draws its track at alpha 160 of 255.
        paint.setAlpha(isEnabled() ? 255 : 160);
        canvas.drawRoundRect(track, r, r, paint);
        paint.setColor(Color.WHITE);
        // The thumb sits at the right end when checked and the left end when not, with a radius 2
        // px smaller than the track's half height.
        canvas.drawCircle(isChecked() ? getWidth() - r : r, cy, r - 2, paint);
    }
}
