package sdk.common.app.core.libs.maps.geo;

/**
 * A point on the map in degrees (WGS84).
 */
public class GeoPoint {
    public final double lat;
    public final double lon;

    public GeoPoint(double lat, double lon) {
        this.lat = lat;
        this.lon = lon;
    }

    /** In range, and not the 0/0 that a receiver without a fix reports. */
    public boolean isValid() {
        return Math.abs(lat) <= 90 && Math.abs(lon) <= 180 && (lat != 0 || lon != 0);
    }
}
