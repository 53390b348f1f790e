package com.dalterex.app.ui.widget.sport;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.dalterex.app.core.modules.base.DalterexSDK;

import sdk.common.app.core.utils.SpeedUtils;

/**
 * The speed dial of the vertical panel: a needle over a scale of 0 to 200 in the configured unit,
 * swept clockwise through 240 degrees from the lower left, with the speed and the heading below
 * its hub.
 */
public class PanelSpeedVer extends View {
    static final float MAX_SPEED = 200f, START_ANGLE = 150f, SWEEP = 240f;

    /** Screen angle of the needle in degrees, clockwise from 3 o'clock. */
    public float needleAngle = START_ANGLE;
    private String speedText = "", headingText = "";
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public PanelSpeedVer(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextAlign(Paint.Align.CENTER);
    }

    /** Speed in km/h, direction in degrees from north (-999 when unknown). */
    public void setSpeed(float speed, float direction) {
        String unit = DalterexSDK.configMgr.config.speedUnit;
        float value = SpeedUtils.convert(speed, unit);
        needleAngle = START_ANGLE + SWEEP * Math.min(value, MAX_SPEED) / MAX_SPEED;
        speedText = (int) value + " " + unit;
        headingText = direction == -999f ? "" : Math.round(direction) + "\u00b0";
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f, cy = getHeight() / 2f, r = Math.min(cx, cy) * 0.9f;
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(r / 12);
        paint.setColor(Color.GRAY);
        canvas.drawArc(cx - r, cy - r, cx + r, cy + r, START_ANGLE, SWEEP, false, paint);
        double a = Math.toRadians(needleAngle);
        paint.setColor(Color.RED);
        canvas.drawLine(cx, cy, cx + (float) (Math.cos(a) * r * 0.85), cy + (float) (Math.sin(a) * r * 0.85), paint);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.WHITE);
        paint.setTextSize(r / 4);
        canvas.drawText(speedText, cx, cy + r / 2, paint);
        paint.setTextSize(r / 6);
        canvas.drawText(headingText, cx, cy + r * 0.75f, paint);
    }
}
