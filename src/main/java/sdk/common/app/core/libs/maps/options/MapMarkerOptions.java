package sdk.common.app.core.libs.maps.options;

import sdk.common.app.core.libs.maps.geo.GeoPoint;

/**
 * What a new marker looks like and where it stands (MapAdapter.addMarker).
 */
public class MapMarkerOptions {
    public int icon;
    public float rotation;
    public GeoPoint position;

    /** A drawable resource. */
    public MapMarkerOptions icon(int icon) {
        this.icon = icon;
        return this;
    }

    public MapMarkerOptions rotation(float rotation) {
        this.rotation = rotation;
        return this;
    }

    public MapMarkerOptions position(GeoPoint position) {
        this.position = position;
        return this;
    }
}
