/*
 * Draws a GPS track fitted around the view centre. The track is split into the part already
 * travelled and the part after the current point and drawn over an optional stretched background
 * image. An optional arrow bitmap is turned to the current heading, with a heading label at the
 * top. setDataSource hands the whole track to setTrack, which computes the bounding-box centre and
 * a degrees-to-pixels scale, and setGnrmcData moves the current point through setPosition. Since
 * the scale depends on radius2, which onLayout computes, onLayout reruns setTrack and setPosition
 * with the stored data. During drawContent, toScreen maps each position with that shared centre
 * and scale.
 */
package com.dalterex.app.ui.fw.gpstpl.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.text.TextPaint;
import android.util.AttributeSet;

import base.kit.app.logic.gps.template.model.style.TrackStyle;
import app.gps.model.GpsData;
import sdk.common.app.core.libs.maps.geo.GeoPoint;
import sdk.kit.common.base.util.StringUtil;
import app.track.present.DataPresenter;
import app.track.present.TrackPlayer;

import com.dalterex.app.R;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

public class TrackWidget extends AbsGpsWidget<TrackStyle> {
    public Paint trackPaint, mapPaint;
    public TextPaint textPaint;
    public Bitmap mapBitmap, arrowBitmap;
    /**
     * Copy of the last accepted track; it is replaced only when setTrack receives at least two
     * points.
     */
    public List<GpsData> points = new ArrayList<>();
    /**
     * Last non-null position from setPosition; getPaths splits the track at the first point equal
     * to it.
     */
    public GpsData currentPoint;
    /**
     * Degrees-to-pixels factor and bounding-box centre in longitude and latitude, written by
     * setTrack and read by toScreen.
     */
    public double scale, centerX, centerY;
    /**
     * Pixel length that the larger bounding-box span is fitted into; it is 0 until onLayout runs.
     */
    public int radius2;
    /**
     * Baseline y of the heading label, computed once in init from the label's text size.
     */
    public float textHeight = 0;
    public String directionText = "0°";
    public int direction;
    public TrackWidget(Context context) {
        super(context);
    }

    public TrackWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TrackWidget(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void init() {
        trackPaint = new Paint();
        mapPaint = new Paint();
        textPaint = new TextPaint(TextPaint.ANTI_ALIAS_FLAG);
        textPaint.setTextAlign(Paint.Align.CENTER);
        trackPaint.setStyle(Paint.Style.STROKE);
        mapPaint.setStyle(Paint.Style.FILL);
        textPaint.setStyle(Paint.Style.FILL);
        trackPaint.setAntiAlias(true);
        mapPaint.setAntiAlias(true);
        textPaint.setAntiAlias(true);
        textPaint.setTextSize(style.textSize);
        textPaint.setColor(style.textColor);
        trackPaint.setStrokeWidth(style.strokeWidth);
        if (!StringUtil.isEmpty(style.bgImagePath)) {
            mapBitmap = BitmapFactory.decodeFile(style.resolvePath(style.bgImagePath));
        }
        if (!StringUtil.isEmpty(style.arrowImagePath)) {
            arrowBitmap = BitmapFactory.decodeFile(style.resolvePath(style.arrowImagePath));
        }

        Paint.FontMetrics metrics = textPaint.getFontMetrics();
        textHeight = metrics.bottom - metrics.top;
        // Line height times 1.5 is used as the label's baseline measured from the top, which
        // leaves a margin above the text.
        textHeight *= 1.5;
        initialized = true;
    }

    @Override
    public void onStyleSet() {

    }

    //wait layout has been set
    private Path[] getPaths() {
        // Both paths stay null for an empty track. futurePath stays null when no point equals
        // currentPoint, so the whole track is then drawn as past.
        Path pastPath = null, futurePath = null;
        List<GpsData> points = this.points;
        float[] pos = new float[2];
        boolean isFuture = false;
        for (GpsData gpsData : points) {
            // pos is reused on every iteration, since each Path call takes the coordinates as
            // plain floats.
            pos = toScreen(gpsData.position, pos);
            if (pastPath == null) {
                pastPath = new Path();
                pastPath.moveTo(pos[0], pos[1]);
                pastPath.lineTo(pos[0], pos[1]);
            }
            if (!isFuture) {
                // Once the current point has been reached, the flag stays set, so later points
                // equal to it change nothing.
                isFuture = gpsData.equals(currentPoint);
            }
            if (!isFuture) {
                pastPath.lineTo(pos[0], pos[1]);
            } else {
                if (futurePath == null) {
                    // The current point both ends the past path and starts the future one, so the
                    // two coloured lines meet without a gap.
                    pastPath.lineTo(pos[0], pos[1]);
                    futurePath = new Path();
                    futurePath.moveTo(pos[0], pos[1]);
                    futurePath.lineTo(pos[0], pos[1]);
                } else {
                    futurePath.lineTo(pos[0], pos[1]);
                }
            }
        }
        return new Path[]{pastPath, futurePath};
    }


    private void setTrack(List<GpsData> points) {
        // Shorter input leaves the previous track, centre and scale in place.
        if (points == null || points.size() < 2)
            return;
        double maxLng = 0, minLng = 0, maxLat = 0, minLat = 0;
        boolean isFirst = true;
        for (GpsData point : points) {
            // Invalid positions are left out of the bounds but kept in the stored list, so
            // getPaths still maps them.
            if (!point.position.isValid())
                continue;
            if (isFirst) {
                minLng = maxLng = point.position.lon;
                minLat = maxLat = point.position.lat;
                isFirst = false;
            } else {
                minLng = Math.min(minLng, point.position.lon);
                maxLng = Math.max(maxLng, point.position.lon);
                minLat = Math.min(minLat, point.position.lat);
                maxLat = Math.max(maxLat, point.position.lat);
            }
        }
        this.points = new ArrayList<GpsData>(points);
        // Longitude and latitude share one scale, fitted to the larger span. For example, spans of
        // 0.02 and 0.01 with radius2 180 give scale 9000, so the track runs 90 px on each side of
        // the centre across its width.
        double dis = Math.max(maxLng - minLng, maxLat - minLat);
        centerX = (maxLng + minLng) / 2;
        centerY = (maxLat + minLat) / 2;
        // Before layout radius2 is 0, so scale is 0 until onLayout reruns setTrack. A track
        // without extent (one position, or none valid) is drawn at the centre.
        scale = dis > 0 ? radius2 / dis : 0;
        postInvalidate();
    }

    public final void recycleBitmaps() {
        // The fields are cleared so the recycled bitmaps are not drawn afterwards; the next draw
        // loads them again.
        if (mapBitmap != null) {
            mapBitmap.recycle();
            mapBitmap = null;
        }
        if (arrowBitmap != null) {
            arrowBitmap.recycle();
            arrowBitmap = null;
        }
        initialized = false;
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        recycleBitmaps();
    }

    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // This is radius * √2 * 0.9; radius 100 gives 127.
        radius2 = (int) (Math.sqrt(radius * 2 * radius) * 0.9f);
        // Recomputes the scale now that radius2 is known, then reapplies the current point to
        // refresh its heading and request a redraw.
        setTrack(points);
        setPosition(currentPoint);
    }


    @Override
    public void setDataSource(final TrackPlayer player) {
        // A player with no points leaves the current track unchanged.
        if (player.points == null)
            return;
        setTrack(player.points);
    }


    @Override
    public void setGnrmcData(DataPresenter presenter) {
        // The presenter's previousPoint is what marks the current position on the track.
        setPosition(presenter.previousPoint);
    }

    public void setPosition(GpsData data) {
        if (data != null) {
            currentPoint = data;
            // Heading is rounded half up before setDirection, so 89.6 gives 90.
            setDirection((int)(data.direction+0.5));
            postInvalidate();
        }
    }


    @Override
    public void drawContent(Canvas canvas) {

        if (mapBitmap != null) {
            Matrix matrix = new Matrix();
            // Scaled separately in each axis to fill the view, so the image's aspect ratio is not
            // kept.
            matrix.setScale((float) width / mapBitmap.getWidth(),
                    (float) height / mapBitmap.getHeight());
            canvas.drawBitmap(mapBitmap, matrix, mapPaint);
        }

        Path[] paths = getPaths();
        if (paths[0] != null) {
            trackPaint.setColor(style.pastColor);
            canvas.drawPath(paths[0], trackPaint);
        }
        if (paths[1] != null) {
            trackPaint.setColor(style.futureColor);
            canvas.drawPath(paths[1], trackPaint);
        }

        if (arrowBitmap != null) {
            Matrix matrix = new Matrix();
            // Rotation about the bitmap's own centre comes first. The translation then puts that
            // centre on the current point, or on the view centre when there is none.
            matrix.preRotate(direction,
                    arrowBitmap.getWidth() / 2, arrowBitmap.getHeight() / 2);
            if (currentPoint != null) {
                float[] pos = toScreen(currentPoint.position, null);
                matrix.postTranslate(pos[0] - arrowBitmap.getWidth() / 2,
                        pos[1] - arrowBitmap.getHeight() / 2);
            } else {
                matrix.postTranslate(halfWidth - arrowBitmap.getWidth() / 2,
                        halfHeight - arrowBitmap.getHeight() / 2);
            }
            canvas.drawBitmap(arrowBitmap, matrix, mapPaint);
        }
        canvas.drawText(directionText, halfWidth, textHeight, textPaint);

    }

    /**
     * Reuses out when it holds at least two floats and otherwise allocates a new array. Latitude
     * is subtracted the other way because screen y grows downward. With centre (116.40, 39.90) and
     * scale 9000, a point at (116.41, 39.905) lands 90 px right of and 45 px above the view
     * centre.
     */
    public final float[] toScreen(GeoPoint location, float[] out) {
        if (out == null || out.length < 2)
            out = new float[2];
        out[0] = (float) ((location.lon - centerX) * scale + halfWidth);
        out[1] = (float) ((centerY - location.lat) * scale + halfHeight);
        return out;
    }

    public final void setDirection(int bearing) {
        // Only values of 360 and above wrap (450 becomes 90); a negative bearing stays negative
        // and falls through to the last branch. The branches pick a wording for each exact value
        // 0, 90, 180 and 270 and for each quarter between them, and pass direction as the format
        // argument.
        direction = bearing % 360;
        if (direction > 270) {
            directionText = MessageFormat.format(context.getString(R.string.sport_direc_west_north), direction);
        } else if (direction == 270) {
            directionText = MessageFormat.format(context.getString(R.string.sport_direc_west_front), direction);
        } else if (direction > 180) {
            directionText = MessageFormat.format(context.getString(R.string.sport_direc_west_south), direction);
        } else if (direction == 180) {
            directionText = MessageFormat.format(context.getString(R.string.sport_direc_south_front), direction);
        } else if (direction > 90) {
            directionText = MessageFormat.format(context.getString(R.string.sport_direc_east_south), direction);
        } else if (direction == 90) {
            directionText = MessageFormat.format(context.getString(R.string.sport_direc_east_front), direction);
        } else if (direction > 0) {
            directionText = MessageFormat.format(context.getString(R.string.sport_direc_east_north), direction);
        } else {
            directionText = MessageFormat.format(context.getString(R.string.sport_direc_north_front), direction);
        }

    }
}
