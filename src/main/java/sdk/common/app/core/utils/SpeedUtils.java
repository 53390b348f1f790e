package sdk.common.app.core.utils;

/**
 * The app's one speed-unit converter.
 */
public final class SpeedUtils {
    private SpeedUtils() {
    }

    /** A speed in km/h in the unit given: "mph", or km/h for any other. */
    public static float convert(float speed, String unit) {
        return "mph".equals(unit) ? (float) (speed / 1.609344) : speed;
    }
}
