package app.base.util;

import java.util.Locale;

/**
 * Time texts.
 */
public final class TimeFormat {
    private TimeFormat() {
    }

    /** ms as seconds with hundredths: 12345 gives "12.34". */
    public static String formatDuration(long ms) {
        return String.format(Locale.ROOT, "%d.%02d", ms / 1000, ms % 1000 / 10);
    }
}
