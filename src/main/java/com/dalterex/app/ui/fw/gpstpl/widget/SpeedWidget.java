/*
 * Draws a speed gauge in one of two looks chosen by style.layoutMode: mode 1 is a half-dial with
 * an arc and optional background and needle images, and any other mode is a set of concentric
 * circles with an arc and centred text. init builds the paints from the style and, for mode 1, the
 * arc bounds and decoded bitmaps, so the style must already be set when it runs. setGnrmcData
 * stores the latest speed and requests a redraw. drawContent then renders everything from that
 * stored speed and the inherited view dimensions. The shown number and unit text follow the SDK's
 * configured speed unit.
 */
package com.dalterex.app.ui.fw.gpstpl.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.TextPaint;
import android.util.AttributeSet;

import base.kit.app.logic.gps.template.model.style.SpeedStyle;
import sdk.kit.common.base.util.StringUtil;
import sdk.common.app.core.utils.SpeedUtils;
import lib.common.base.ui.util.DisplayUtil;
import app.track.present.DataPresenter;

import com.dalterex.app.core.modules.base.DalterexSDK;

/**
 * Description：仪表盘(速度表)
 */
public class SpeedWidget extends AbsGpsWidget<SpeedStyle> {
    /**
     * Shared by the background and needle draws in mode 1; it is reset before each use so
     * transforms from the previous frame do not build up.
     */
    public Matrix matrix = new Matrix();
    public Paint ringPaint, arcPaint, fillPaint;
    public TextPaint textPaint;
    public Bitmap bgBitmap, needleBitmap;
    public RectF arcRect;
    /**
     * Raw speed from the presenter; the arc and needle use it directly, while the text passes it
     * through SpeedUtils.convert first.
     */
    public float speed;
    public String unit = "km/h";
    public int maxSpeed = 340;
    /**
     * Half-dial radius in mode 1, set to the view height in init, so the whole half-circle fits
     * only when the view is at least twice as wide as it is tall; it stays 0 in other modes.
     */
    public float size = 0;

    public SpeedWidget(Context context) {
        super(context);
    }

    public SpeedWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SpeedWidget(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void init() {
        ringPaint = new Paint();
        arcPaint = new Paint();
        fillPaint=new Paint();
        textPaint = new TextPaint(TextPaint.ANTI_ALIAS_FLAG);
        textPaint.setTextAlign(Paint.Align.CENTER);
        ringPaint.setStyle(Paint.Style.STROKE);
        arcPaint.setStyle(Paint.Style.STROKE);
        // The arc stroke is fixed here from the style, while mode 0 sets its own width on
        // ringPaint on every draw.
        arcPaint.setStrokeWidth(style.strokeWidth);
        fillPaint.setStyle(Paint.Style.FILL);
        textPaint.setStyle(Paint.Style.FILL);
        ringPaint.setAntiAlias(true);
        fillPaint.setAntiAlias(true);
        textPaint.setAntiAlias(true);
        if (style.layoutMode == 1) {
            size = height;
            int offset=4;
            // The rect spans a circle of radius size - offset about (size, size). For example, size
            // 100 gives (4, 4, 196, 196), so only its top half falls inside the view.
            arcRect = new RectF(offset, offset, 2 * size - offset, 2 * size - offset);
            if (!StringUtil.isEmpty(style.bgImagePath)) {
                bgBitmap = BitmapFactory.decodeFile(style.resolvePath(style.bgImagePath));
            }
            if (!StringUtil.isEmpty(style.needleImagePath)) {
                needleBitmap = BitmapFactory.decodeFile(style.resolvePath(style.needleImagePath));
            }
            arcPaint.setColor(style.arcColor);
        }
        initialized = true;
    }


    @Override
    public void onStyleSet() {
        style.unitHolder.setUnit(unit);
    }

    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
    }

    @Override
    public void setGnrmcData(DataPresenter presenter) {
        speed = presenter.speed;
        // postInvalidate rather than invalidate, so this update may arrive on a thread other than
        // the UI thread.
        postInvalidate();
    }

    @Override
    public void drawContent(Canvas canvas) {
        if (style.layoutMode == 1) {
            if (null != bgBitmap) {
                // One scale from bitmap width to view width is used on both axes, so the drawn
                // height follows the bitmap's aspect ratio.
                float sx = (float) width / bgBitmap.getWidth();
                matrix.reset();
                matrix.setScale(sx, sx);
                canvas.drawBitmap(bgBitmap, matrix, fillPaint);
            }
            // Fraction of maxSpeed as degrees of a half-circle. For example, speed 170 with
            // maxSpeed 340 gives 90, so the arc runs clockwise from 9 o'clock (-180) to 12
            // o'clock.
            float sweep = 180 * speed / maxSpeed;
            canvas.drawArc(arcRect, -180, sweep, false, arcPaint);
            textPaint.setTextAlign(Paint.Align.RIGHT);
            textPaint.setColor(style.speedColor);
            textPaint.setTextSkewX(-0.2f);
            textPaint.setTextSize(DisplayUtil.spToPx(context, style.speedTextSize));
            Paint.FontMetricsInt fontMetricsInt = textPaint.getFontMetricsInt();
            int dy = (fontMetricsInt.bottom - fontMetricsInt.descent);//这是文字基准线
            // Speed is rounded half up to a whole number before conversion (12.6 becomes 13) and
            // shown with one decimal. The text is right-aligned to end 5 px left of the dial
            // centre, and the left-aligned unit text starts 5 px right of it.
            canvas.drawText(String.format("%.1f",
                    SpeedUtils.convert((int)(speed + 0.5), DalterexSDK.configMgr.config.speedUnit)), size- 5, size*0.9f - dy, textPaint);
            textPaint.setColor(style.unitColor);
            textPaint.setTextAlign(Paint.Align.LEFT);
            textPaint.setTextSkewX(-0.2f);
            textPaint.setTextSize(DisplayUtil.spToPx(context, style.unitTextSize));
            Paint.FontMetricsInt fontMetricsInt2 = textPaint.getFontMetricsInt();
            int dy2 = (fontMetricsInt2.bottom - fontMetricsInt2.descent);//这是文字基准线
            canvas.drawText(DalterexSDK.configMgr.config.speedUnit,size+5, size*0.9f - dy2, textPaint);
            if (null != needleBitmap) {
                matrix.reset();
                // The needle is scaled to 80% of size in width, placed with its left edge at
                // size/8 and centred vertically on y = size, then turned about the arc's centre
                // (size, size) by the same sweep as the arc.
                float sxy = size * 0.8f / needleBitmap.getWidth();
                matrix.postScale(sxy, sxy, 0, 0);

                // The post-calls apply scale, then translate, then rotate in that order, so the
                // rotation pivot (size, size) is in final screen coordinates.
                matrix.postTranslate(size / 8, size- needleBitmap.getHeight()*sxy/2);
                matrix.postRotate(sweep, size, size);
                canvas.drawBitmap(needleBitmap, matrix, fillPaint);
            }
        } else {
            int ringWidth = style.ringWidth;

            int arcStrokeWidth = style.strokeWidth;
            int r;
            fillPaint.setColor(style.fillColor);
            // Layers go from the outside in: a filled disc, a ring stroke ringWidth inside the
            // edge, then a filled disc at radius - 3 * ringWidth that bounds the speed arc. For
            // example, radius 100 and ringWidth 10 put the ring at 90 and the arc circle at 70.
            canvas.drawCircle(halfWidth, halfHeight, radius, fillPaint);
            ringPaint.setColor(style.ringColor);
            ringPaint.setStrokeWidth(style.ringStrokeWidth);
            r = radius - ringWidth;
            canvas.drawCircle(halfWidth, halfHeight,r, ringPaint);

            r = radius - ringWidth * 3;
            canvas.drawCircle(halfWidth, halfHeight, r, fillPaint);

            // Insetting by half the stroke keeps the arc's stroke inside the circle of radius r;
            // with r 70 and stroke 8, the rect spans 66 px on each side of the centre.
            int left = halfWidth - r + arcStrokeWidth / 2;
            int top = halfHeight - r + arcStrokeWidth / 2;
            int right = halfWidth + r - arcStrokeWidth / 2;
            int bottom = halfHeight + r - arcStrokeWidth / 2;
            RectF rectF = new RectF(left, top, right, bottom);
            ringPaint.setColor(style.arcColor);
            ringPaint.setStrokeWidth(arcStrokeWidth);
            // Starts at 6 o'clock (90) and sweeps clockwise 2 degrees per unit of speed, so speed
            // 45 ends at 9 o'clock.
            canvas.drawArc(rectF, 90, speed * 2, false, ringPaint);

            textPaint.setColor(style.speedColor);
            // Text sizes are used as pixels here, with no sp conversion as in mode 1.
            textPaint.setTextSize(style.speedTextSize);

            // The baseline sits half a text size below centre, so the digits straddle the centre
            // line and the unit line goes beneath them.
            canvas.drawText(String.format("%.1f",
                    SpeedUtils.convert((int)(speed + 0.5), DalterexSDK.configMgr.config.speedUnit)), halfWidth, halfHeight + style.speedTextSize / 2, textPaint);


            textPaint.setColor(style.unitColor);
            textPaint.setTextSize(style.unitTextSize);
            // The unit baseline lies speedTextSize + unitTextSize / 2 below centre; sizes 40 and
            // 20 give 50 px.
            canvas.drawText(DalterexSDK.configMgr.config.speedUnit, halfWidth, halfHeight + style.speedTextSize + style.unitTextSize / 2, textPaint);
        }
    }


}
