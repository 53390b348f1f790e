package sdk.common.app.core.libs.maps.overlay;

import sdk.common.app.core.libs.maps.geo.GeoPoint;

/**
 * A line drawn over the map, as MapAdapter.addPolyline returned it.
 */
public interface MapOverlay {
    /** Extends the line to the point. */
    void addPoint(GeoPoint point);
}
