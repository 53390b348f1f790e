package sdk.common.app.core.libs.maps.geo;

/**
 * A camera position of the map (target, zoom level, bearing in degrees from north), also used to
 * move the camera there.
 */
public class MapCameraUpdate {
    public GeoPoint target;
    public float zoom;
    public float bearing;

    public static MapCameraUpdate create() {
        return new MapCameraUpdate();
    }

    public MapCameraUpdate target(GeoPoint target) {
        this.target = target;
        return this;
    }

    public MapCameraUpdate zoom(float zoom) {
        this.zoom = zoom;
        return this;
    }

    public MapCameraUpdate bearing(float bearing) {
        this.bearing = bearing;
        return this;
    }
}
