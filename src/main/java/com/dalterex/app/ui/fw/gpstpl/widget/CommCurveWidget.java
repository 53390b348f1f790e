/*
 * Draws a line chart of altitude or speed over time, chosen by style.dataType, with a
 * gradient-filled area under the line, a dot at the newest sample and a label box showing its
 * value. setDataSource scans a TrackPlayer's point list once to fix the time axis (startTime,
 * timeSpan) and the value scale (firstValue, maxValue, minValue, valueRange). setGnrmcData then
 * appends each live sample and requests a redraw. drawContent rebuilds both paths from all
 * collected samples on each frame using those scales.
 */
package com.dalterex.app.ui.fw.gpstpl.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextPaint;
import android.util.AttributeSet;

import base.kit.app.logic.gps.template.model.style.CurveStyle;
import app.gps.model.GpsData;
import sdk.kit.common.base.util.StringUtil;
import app.track.measure.TextMeasure;
import app.track.present.DataPresenter;
import app.track.present.TrackPlayer;

import java.util.ArrayList;
import java.util.List;

public class CommCurveWidget extends AbsGpsWidget<CurveStyle> {
    public Bitmap background;
    public Shader gradient;
    public Paint strokePaint;
    public Paint fillPaint;
    public Paint pointPaint;
    public Path linePath;
    public Path areaPath;
    public GpsData lastSample;
    /**
     * -999 marks firstValue as unset; setDataSource replaces it with the first usable value, and
     * the chart's starting y comes from it.
     */
    public float firstValue = -999;
    public float minValue;
    public float maxValue;
    public float valueRange;
    public long startTime;
    public long timeSpan;
    public int margin = 0;

    public List<GpsData> samples = new ArrayList<GpsData>();

    public TextPaint textPaint;
    public float labelWidth;

    public CommCurveWidget(Context context) {
        super(context);
    }

    public CommCurveWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CommCurveWidget(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void setGnrmcData(DataPresenter presenter) {
        // A sample older than the last stored one means playback went back in time, so the
        // collected samples are dropped and the curve restarts here.
        if(samples.size()>0 && presenter.previousPoint.time < samples.get(samples.size()-1).time){
            samples.clear();
        }
        lastSample = presenter.previousPoint;
        samples.add(lastSample);
        postInvalidate();
    }

    @Override
    public void setDataSource(TrackPlayer trackPlayer) {
        // A non-null list must hold at least one point, since its first and last points are read.
        if (trackPlayer.points == null) return;
        samples.clear();
        GpsData sample;
        int size = trackPlayer.points.size();
        startTime = trackPlayer.points.get(0).time;
        // drawContent divides by timeSpan to map each sample time onto the chart width.
        timeSpan = trackPlayer.points.get(size - 1).time - startTime;
        switch (style.dataType) {
            case "altitude":
                for (int i = 0; i < size; i++) {
                    sample = trackPlayer.points.get(i);
                    // Points with the value -1 are skipped, and the first point with -999 ends the
                    // scan, so later points do not affect the scale.
                    if (sample.altitude == -1) continue;
                    if (sample.altitude == -999) break;
                    if (firstValue == -999) firstValue = sample.altitude;
                    // The extremes accumulate into the fields as they stand, 0 on a new widget,
                    // and are not reset between calls.
                    if (maxValue < sample.altitude) maxValue = sample.altitude;
                    if (minValue > sample.altitude) minValue = sample.altitude;
                }
                // valueRange is maxValue when minValue is above zero, else max minus min; e.g. max
                // 120 and min -30 give 150.
                if (minValue > 0) {
                    valueRange = maxValue;
                } else {
                    valueRange = maxValue - minValue;
                }

                break;
            case "speed":
                for (int i = 0; i < size; i++) {
                    sample = trackPlayer.points.get(i);
                    if (sample.speed == -1) continue;
                    if (sample.speed == -999) break;
                    if (firstValue == -999) firstValue = sample.speed;
                    if (maxValue < sample.speed) maxValue = sample.speed;
                }

                // With maxValue as the range, a speed of maxValue maps to the top of the chart
                // area and 0 to its bottom.
                valueRange = maxValue;

                break;
        }
    }

    @Override
    public void onStyleSet() {

    }

    @Override
    public void init() {
        // margin caps chartWidth and chartHeight in drawContent.
        margin = this.style.width;

        pointPaint = new Paint();
        pointPaint.setAntiAlias(true);
        pointPaint.setStyle(Paint.Style.FILL);
        pointPaint.setColor(style.pointColor);

        strokePaint = new Paint();
        strokePaint.setAntiAlias(true);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(style.lineWidth);
        strokePaint.setColor(style.lineColor);

        fillPaint = new Paint();
        fillPaint.setAntiAlias(true);
        fillPaint.setStyle(Paint.Style.FILL);
        // The gradient runs vertically from the top of the widget to style.height, with colours
        // spread evenly since no positions are given; CLAMP extends the end colours beyond it.
        gradient = new LinearGradient(
                (this.style.width - margin) / 2,
                0,
                (this.style.width - margin) / 2,
                this.style.height,
                this.style.gradientColors,
                null,
                Shader.TileMode.CLAMP);
        fillPaint.setShader(gradient);

        linePath = new Path();
        areaPath = new Path();

        textPaint = new TextPaint(TextPaint.ANTI_ALIAS_FLAG);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setAntiAlias(true);//字体自己主动调整，防止像素锯齿
        textPaint.setColor(style.textColor);
        textPaint.setTextSize(style.textSize);
        labelWidth = TextMeasure.measureTextWidth(textPaint, "");

        if (!StringUtil.isEmpty(style.backgroundPath)) {
            background = BitmapFactory.decodeFile(style.resolvePath(style.backgroundPath));
            setBackground(new BitmapDrawable(background));
        }


        initialized = true;
    }

    /**
     * Altitude is truncated to an integer, while speed is rounded by adding .5 first, e.g. 12.6
     * becomes 13; other data types show "--".
     */
    public final String formatLabel(GpsData sample) {
        switch (this.style.dataType) {
            case "altitude":
                return String.valueOf((int) sample.altitude);
            case "speed":
                return String.valueOf((int) (sample.speed + .5));
        }
        return "--";
    }

    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
    }

    public final float extractValue(GpsData sample) {
        switch (this.style.dataType) {
            case "altitude":
                return sample.altitude;
            case "speed":
                return sample.speed;
        }
        return 0f;
    }

    @Override
    public void drawContent(Canvas canvas) {
        int size = samples.size();
        // The capped sizes are written back into the style, so every later frame keeps them.
        style.chartWidth = Math.min(margin, style.chartWidth);
        style.chartHeight = Math.min(margin, style.chartHeight);
        // vOffset centres the chart vertically, e.g. height 200 and chartHeight 160 give 20; it
        // also serves as the left inset for x.
        int vOffset = (style.height - style.chartHeight) / 2;
        if (size > 0) {
            // zeroBase is the y of firstValue, where both paths start at the left edge; index 0 is
            // not plotted itself.
            int zeroBase = (int) ((maxValue - firstValue) / valueRange * style.chartHeight) + vOffset;
            // The curves are drawn anew from the samples each time.
            linePath.reset();
            areaPath.reset();
            linePath.moveTo(vOffset, zeroBase);
            areaPath.moveTo(vOffset, zeroBase);
            int x;
            int y;
            // finalX keeps the last x so the area can be closed straight down from it; with one
            // sample it stays at the left edge.
            int finalX = vOffset;
            // x follows the sample time, y the value within the chart area
            for (int i = 1; i < size; i++) {
                // For example, startTime 0, timeSpan 1000, time 500, chartWidth 300 and vOffset 20
                // give x = 150 + 20 = 170.
                x = (int) ((double) (samples.get(i).time - startTime) / timeSpan * this.style.chartWidth) + vOffset;
                finalX = x;
                y = (int) ((double) (maxValue - extractValue(samples.get(i))) / valueRange * style.chartHeight) + vOffset;
                linePath.lineTo(x, y);
                // The area's top edge sits half a line width below the line, so the fill begins
                // under the stroke.
                areaPath.lineTo(x, y + style.lineWidth / 2);
            }
            // These three segments close the area down to the chart bottom, back to the left edge
            // and up to the start.
            areaPath.lineTo(finalX, style.chartHeight + vOffset);
            areaPath.lineTo(vOffset, style.chartHeight + vOffset);
            areaPath.lineTo(vOffset, zeroBase + style.lineWidth / 2);
            canvas.drawPath(linePath, strokePaint);
            canvas.drawPath(areaPath, fillPaint);
            // The dot uses the last stored sample's time for x and lastSample's value for y.
            canvas.drawCircle(
                    (int) ((double) (samples.get(size - 1).time - startTime) / timeSpan * this.style.chartWidth) + vOffset,
                    (int) ((double) (maxValue - extractValue(lastSample)) / valueRange * style.chartHeight) + vOffset,
                    this.style.pointRadius,
                    pointPaint
            );

            // The label box is centred horizontally 10 pixels below the top, padded by 10 pixels
            // around labelWidth and filled with the point colour.
            canvas.drawRect(this.style.width / 2 - labelWidth / 2 - 10, 10,
                    this.style.width / 2 + labelWidth / 2 + 10, style.textSize * 3 / 2 + 10 + 10,
                    pointPaint
            );
            String label = formatLabel(lastSample);
            canvas.drawText(label, this.style.width / 2, style.textSize * 3 / 2 + 10, textPaint);
        }
    }


}
