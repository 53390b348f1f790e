package sdk.kit.common.base.util;

/**
 * Thread helpers.
 */
public final class ThreadUtil {
    private ThreadUtil() {
    }

    /** Sleeps; an interrupt ends the sleep early and stays set. */
    public static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
