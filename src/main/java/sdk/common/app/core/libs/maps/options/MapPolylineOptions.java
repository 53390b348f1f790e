package sdk.common.app.core.libs.maps.options;

import sdk.common.app.core.libs.maps.geo.GeoPoint;

import java.util.ArrayList;
import java.util.List;

/**
 * The points and line width of a new polyline (MapAdapter.addPolyline). The points are copied, so
 * later changes to the caller's list do not reach the line.
 */
public class MapPolylineOptions {
    public final List<GeoPoint> points = new ArrayList<>();
    public int width;

    public MapPolylineOptions points(List<GeoPoint> points) {
        this.points.addAll(points);
        return this;
    }

    public MapPolylineOptions width(int width) {
        this.width = width;
        return this;
    }
}
