/*
 * Static logging entry points that map each level name onto android.util.Log: debug to Log.d, info
 * to Log.i, warn to Log.w, and error, exception and printStackTrace to Log.e.
 */
package sdk.kit.common.base.util;

import android.util.Log;

/**
 * The app's one logger: thin static wrappers over android.util.Log. d and debug are the same level.
 */
public final class Logger {
    private Logger() {
    }

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void debug(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void info(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void warn(String tag, String msg) {
        Log.w(tag, msg);
    }

    public static void error(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void error(String tag, Throwable e) {
        // The message is String.valueOf(e), which is "null" for a null throwable. The throwable
        // itself is passed along so its stack trace is logged.
        Log.e(tag, String.valueOf(e), e);
    }

    public static void exception(String tag, String msg, Throwable e) {
        Log.e(tag, msg, e);
    }

    public static void exception(String tag, Throwable e) {
        Log.e(tag, String.valueOf(e), e);
    }

    public static void printStackTrace(String tag, Throwable e) {
        // Logs at error level through Log.e, not to standard error.
        Log.e(tag, String.valueOf(e), e);
    }
}
