/*
 * Displays a bitmap through an image matrix that fit recomputes whenever the photo, the view size
 * or the zoom changes. The base scale fits the whole photo in the view, capped by maxInitialScale,
 * and zoom multiplies it. With zoom enabled, touches go only to the scale detector.
 */
package com.dalterex.app.ui.widget.photoviewer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * Shows a photo centred and fitted to the view (never enlarged past the maximum initial scale);
 * with zoom enabled two fingers zoom it from 1 to 4 times that.
 */
public class PhotoView extends ImageView {
    private static final float MAX_ZOOM = 4f;
    private final Matrix matrix = new Matrix();
    private final ScaleGestureDetector scaleDetector;
    private Bitmap photo;
    /**
     * Float.MAX_VALUE leaves the fit scale uncapped until a limit is set.
     */
    private float maxInitialScale = Float.MAX_VALUE;
    private float zoom = 1f;
    private boolean zoomEnabled;

    public PhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.MATRIX);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // Clamps the running zoom to 1 through 4: at zoom 3, a pinch factor of 1.5 gives
                // 4.5, which is kept at 4.
                zoom = Math.max(1f, Math.min(MAX_ZOOM, zoom * detector.getScaleFactor()));
                fit();
                return true;
            }
        });
    }

    public void setPhoto(Bitmap bitmap) {
        photo = bitmap;
        setImageBitmap(bitmap);
        resetScale();
    }

    public Bitmap getPhoto() {
        return photo;
    }

    /** Lets go of the photo (the caller recycles it). */
    public void release() {
        photo = null;
        setImageDrawable(null);
    }

    public void setMaxInitialScale(float scale) {
        maxInitialScale = scale;
    }

    public void setZoomEnabled(boolean enabled) {
        zoomEnabled = enabled;
    }

    public void resetScale() {
        zoom = 1f;
        fit();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        fit();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // With zoom enabled, the detector takes every touch and the view's own click handling gets
        // none.
        return zoomEnabled ? scaleDetector.onTouchEvent(event) : super.onTouchEvent(event);
    }

    private void fit() {
        // Before layout the size is 0, so the matrix waits for onSizeChanged.
        if (photo == null || getWidth() == 0 || getHeight() == 0) {
            return;
        }
        // Example: a 4000x3000 photo in a 1000x1000 view fits at min(0.25, 0.333) = 0.25, and zoom
        // 2 makes it 0.5.
        float scale = Math.min(maxInitialScale, Math.min((float) getWidth() / photo.getWidth(),
                (float) getHeight() / photo.getHeight())) * zoom;
        matrix.setScale(scale, scale);
        // Centres the scaled photo: at 0.5 it is 2000x1500, so it moves by -500 and -250 and its
        // centre stays at the view's centre.
        matrix.postTranslate((getWidth() - photo.getWidth() * scale) / 2, (getHeight() - photo.getHeight() * scale) / 2);
        setImageMatrix(matrix);
    }
}
