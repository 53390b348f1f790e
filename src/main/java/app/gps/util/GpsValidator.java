package app.gps.util;

import app.gps.model.GpsData;

/**
 * Plausibility of a GPS fix before it is used or becomes the reference for the next one.
 */
public final class GpsValidator {
    /** Faster than this between two fixes is a jump of the receiver, not a drive. */
    public static final double MAX_SPEED_KMH = 300;

    private GpsValidator() {
    }

    public static boolean isValidFix(GpsData data) {
        if (data == null || !data.isValid()) {
            return false;
        }
        if (data.stepTime < 0) {
            // accepted without a previous fix (both -1); time running backwards is not
            return data.stepDistance < 0;
        }
        if (data.stepTime == 0) {
            // the same instant again: only the same place is plausible
            return data.stepDistance == 0;
        }
        return data.stepDistance / (data.stepTime / 1000.0) * 3.6 <= MAX_SPEED_KMH;
    }
}
