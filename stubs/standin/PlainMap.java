package standin;

import android.content.Context;
import android.graphics.Color;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import sdk.common.app.core.libs.maps.MapAdapter;
import sdk.common.app.core.libs.maps.geo.GeoPoint;
import sdk.common.app.core.libs.maps.geo.MapCameraUpdate;
import sdk.common.app.core.libs.maps.options.MapMarkerOptions;
import sdk.common.app.core.libs.maps.options.MapPolylineOptions;
import sdk.common.app.core.libs.maps.overlay.MapMarker;
import sdk.common.app.core.libs.maps.overlay.MapOverlay;

/**
 * STAND-IN for the map services behind MapAdapter (not part of the app): a plain map without tiles
 * that keeps its markers, polylines and camera position. Like a real map it loads only when shown:
 * a resume while it is on screen loads it on the next turn of the main loop. It has no controls,
 * compass, scale, gestures or location layer, so their switches do nothing. Moves are instant.
 */
public class PlainMap extends View implements MapAdapter {
    public final List<Marker> markers = new ArrayList<>();
    public final List<Polyline> polylines = new ArrayList<>();
    public MapCameraUpdate camera = MapCameraUpdate.create().zoom(3f);
    public boolean resumed, loaded;

    public PlainMap(Context context) {
        super(context);
        setBackgroundColor(Color.rgb(0xDD, 0xDB, 0xD2));
    }

    @Override
    public void onResume() {
        resumed = true;
        post(() -> loaded |= resumed && isShown());
    }

    @Override
    public void onPause() {
        resumed = false;
    }

    @Override
    public void onDestroy() {
        markers.clear();
        polylines.clear();
    }

    @Override
    public boolean isMapLoaded() {
        return loaded;
    }

    @Override
    public MapOverlay addPolyline(MapPolylineOptions options) {
        Polyline line = new Polyline(options.points, options.width);
        polylines.add(line);
        return line;
    }

    @Override
    public MapMarker addMarker(MapMarkerOptions options) {
        Marker marker = new Marker(options.icon);
        marker.setPosition(options.position, options.rotation);
        markers.add(marker);
        return marker;
    }

    @Override
    public void animateCamera(MapCameraUpdate update, int durationMs) {
        camera = update;
    }

    @Override
    public MapCameraUpdate getCameraPosition() {
        return camera;
    }

    @Override
    public void setZoomControlsEnabled(boolean enabled) {
    }

    @Override
    public void setCompassEnabled(boolean enabled) {
    }

    @Override
    public void setScaleControlsEnabled(boolean enabled) {
    }

    @Override
    public void setRotateGesturesEnabled(boolean enabled) {
    }

    @Override
    public void setMyLocationEnabled(boolean enabled) {
    }

    public static class Marker implements MapMarker {
        public final int icon;
        public GeoPoint position;
        public float rotation;

        Marker(int icon) {
            this.icon = icon;
        }

        @Override
        public void setPosition(GeoPoint position, float rotation) {
            this.position = position;
            this.rotation = rotation;
        }
    }

    public static class Polyline implements MapOverlay {
        public final List<GeoPoint> points;
        public final int width;

        Polyline(List<GeoPoint> points, int width) {
            this.points = new ArrayList<>(points);
            this.width = width;
        }

        @Override
        public void addPoint(GeoPoint point) {
            points.add(point);
        }
    }
}
