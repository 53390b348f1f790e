package app.lib.common.base.util;

import sdk.kit.common.base.util.FileUtil;

/**
 * Short hashes of strings for file names.
 */
public final class HashUtil {
    private HashUtil() {
    }

    public static String hash(String text) {
        return FileUtil.hashName(text);
    }
}
