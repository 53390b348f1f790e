package sdk.common.app.core.utils;

/**
 * The app's one speed-unit converter.
 */
public final class SpeedUtils {
    public static final String MPH = "mph";

    private SpeedUtils() {
    }

    /** A speed in km/h in the unit given: "mph", or km/h for any other. */
    public static float convert(float speed, String unit) {
        return MPH.equals(unit) ? (float) (speed / 1.609344) : speed;
    }
}
