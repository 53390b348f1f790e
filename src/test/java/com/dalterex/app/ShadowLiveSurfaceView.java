package com.dalterex.app;

import android.graphics.Canvas;
import android.graphics.SurfaceTexture;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSurfaceView;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Test host (robolectric.properties): Robolectric's SurfaceView holder has neither a Surface nor a
 * canvas. This one has a valid Surface from the start, as on a shown screen, and a canvas to draw
 * on; the test creates and destroys the surface.
 */
@Implements(SurfaceView.class)
public class ShadowLiveSurfaceView extends ShadowSurfaceView {
    private final Holder holder = new Holder();

    @Implementation
    @Override
    protected SurfaceHolder getHolder() {
        return holder;
    }

    public static Holder holderOf(SurfaceView view) {
        return ((ShadowLiveSurfaceView) Shadow.extract(view)).holder;
    }

    public static class Holder extends FakeSurfaceHolder {
        private volatile Surface surface = new Surface(new SurfaceTexture(0));
        public volatile int fixedHeight;
        /** Canvases drawn and posted. */
        public final AtomicInteger posted = new AtomicInteger();

        public void destroy() {
            surface.release();
            for (Callback c : new ArrayList<>(getCallbacks())) {
                c.surfaceDestroyed(this);
            }
        }

        public void create() {
            surface = new Surface(new SurfaceTexture(0));
            for (Callback c : new ArrayList<>(getCallbacks())) {
                c.surfaceCreated(this);
            }
        }

        @Override
        public void setFixedSize(int width, int height) {
            fixedHeight = height;
        }

        @Override
        public Canvas lockCanvas() {
            return surface.isValid() ? new Canvas() : null;
        }

        @Override
        public void unlockCanvasAndPost(Canvas canvas) {
            posted.incrementAndGet();
        }

        @Override
        public Surface getSurface() {
            return surface;
        }
    }
}
