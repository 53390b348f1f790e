package sdk.common.app.core.libs.maps;

import sdk.common.app.core.libs.maps.geo.MapCameraUpdate;
import sdk.common.app.core.libs.maps.options.MapMarkerOptions;
import sdk.common.app.core.libs.maps.options.MapPolylineOptions;
import sdk.common.app.core.libs.maps.overlay.MapMarker;
import sdk.common.app.core.libs.maps.overlay.MapOverlay;

/**
 * The project's map API, one for every map type: VMapView gives the adapter of the map it shows.
 * The owner passes its lifecycle on (onResume, onPause, onDestroy).
 */
public interface MapAdapter {
    void onResume();

    void onPause();

    void onDestroy();

    /** The map has been shown and is ready to draw overlays. */
    boolean isMapLoaded();

    MapOverlay addPolyline(MapPolylineOptions options);

    MapMarker addMarker(MapMarkerOptions options);

    void animateCamera(MapCameraUpdate update, int durationMs);

    MapCameraUpdate getCameraPosition();

    void setZoomControlsEnabled(boolean enabled);

    void setCompassEnabled(boolean enabled);

    void setScaleControlsEnabled(boolean enabled);

    void setRotateGesturesEnabled(boolean enabled);

    void setMyLocationEnabled(boolean enabled);
}
