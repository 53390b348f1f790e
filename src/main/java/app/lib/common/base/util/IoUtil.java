/*
 * Closes a stream, skipping a null one and swallowing any IOException from close, so cleanup needs
 * no try block of its own.
 */
package app.lib.common.base.util;

import java.io.Closeable;
import java.io.IOException;

/**
 * Stream helpers.
 */
public final class IoUtil {
    private IoUtil() {
    }

    public static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException ignored) {
            }
        }
    }
}
