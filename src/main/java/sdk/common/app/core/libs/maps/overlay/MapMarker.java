package sdk.common.app.core.libs.maps.overlay;

import sdk.common.app.core.libs.maps.geo.GeoPoint;

/**
 * A marker on the map, as MapAdapter.addMarker returned it.
 */
public interface MapMarker {
    void setPosition(GeoPoint position, float rotation);
}
