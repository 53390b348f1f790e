/*
 * Draws a circular g-sensor gauge: a filled disc, a ring, a dot moved away from the centre by the
 * sensor's X and Y readings, a centre mark and a value text. setGnrmcData clamps X and Y to the
 * range -0.5 to 0.5, stores them and requests a redraw. drawContent scales the stored offsets to
 * the radius cached by onLayout.
 */
package com.dalterex.app.ui.fw.gpstpl.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextPaint;
import android.util.AttributeSet;

import base.kit.app.logic.gps.template.model.style.GsensorStyle;
import app.track.present.DataPresenter;

public class GsensorWidget extends AbsGpsWidget<GsensorStyle> {
	public float offsetX = 0f;
	public float offsetY = 0f;
	public Paint ringPaint;
	public Paint dotPaint;
	public TextPaint textPaint;

	public String valueText = "-.-";

	public GsensorWidget(Context context) {
		super(context);
	}

	public GsensorWidget(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public GsensorWidget(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	

	@Override
	public void init() {
		ringPaint = new Paint();
		ringPaint.setStyle(Paint.Style.STROKE);
		ringPaint.setAntiAlias(true);

		dotPaint = new Paint();
		dotPaint.setStyle(Paint.Style.FILL);
		dotPaint.setAntiAlias(true);

		textPaint = new TextPaint(TextPaint.ANTI_ALIAS_FLAG);
		textPaint.setColor(style.textColor);
		textPaint.setTextSize(style.textSize);
		textPaint.setTextAlign(Paint.Align.CENTER);

		initialized = true;
	}

	@Override
	public void onStyleSet() {

	}

	@Override
	public void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
	}

	@Override
	public void drawContent(Canvas canvas) {
		dotPaint.setColor(style.backgroundColor);
		canvas.drawCircle(halfWidth, halfHeight, radius, dotPaint);

		ringPaint.setColor(style.ringColor);
		ringPaint.setStrokeWidth(style.ringWidth);
		canvas.drawCircle(halfWidth, halfHeight, style.ringRadius, ringPaint);

		// dotMaxOffset keeps the dot inside the disc; dividing by 0.5 maps the clamped range onto
		// it, e.g. radius 100, dotRadius 10 and offsetX 0.25 put the dot 45 pixels right of
		// centre.
		float dotMaxOffset = radius - style.dotRadius;
		float dotOffsetX = (dotMaxOffset * offsetX) / 0.5f;
		float dotOffsetY = (dotMaxOffset * offsetY) / 0.5f;
		dotPaint.setColor(style.dotColor);
		canvas.drawCircle(halfWidth + dotOffsetX, halfHeight + dotOffsetY, style.dotRadius, dotPaint);

		dotPaint.setColor(style.centerColor);
		canvas.drawCircle(halfWidth, halfHeight, style.centerRadius, dotPaint);

		canvas.drawText(valueText, halfWidth, halfHeight, textPaint);
		canvas.drawText("", halfWidth, halfHeight + style.textSize, textPaint);
	}

	@Override
	public void setGnrmcData(DataPresenter presenter) {
		// An invalid presenter hides the gauge and leaves the stored offsets unchanged.
		if (!presenter.valid) {
			setVisibility(GONE);
			return;
		}
		setVisibility(VISIBLE);
		float gx = presenter.previousPoint.gsensorX;
		float gy = presenter.previousPoint.gsensorY;
		float gz = presenter.previousPoint.gsensorZ;
		// -999 in X or Y skips the update, keeping the previous dot position and text.
		if (gx == -999f || gy == -999f) return;
		if (gx > .5f) {
			offsetX = .5f;
		} else if (gx < -.5f) {
			offsetX = -.5f;
		} else {
			offsetX = gx;
		}
		if (gy > .5f) {
			offsetY = .5f;
		} else if (gy < -.5f) {
			offsetY = -.5f;
		} else {
			offsetY = gy;
		}

		// planar is the length of the clamped X/Y vector, and valueDouble combines it with the
		// unclamped Z reading.
		double planar = Math.sqrt(offsetX * offsetX + offsetY * offsetY);
		double valueDouble = Math.sqrt(planar * planar + gz * gz);
		valueText = String.format("", valueDouble);
		postInvalidate();
	}
}
