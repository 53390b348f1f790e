/*
 * Small blocking file helpers: copying by stream and by path, a file name derived from MD5, and
 * video detection by extension. Failures of the path copy are logged and returned as false rather
 * than thrown.
 */
package sdk.kit.common.base.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;

/**
 * File helpers.
 */
public final class FileUtil {
    private FileUtil() {
    }

    public static boolean copy(String src, String dst) {
        File dest = new File(dst);
        // The destination's missing folders are created first; the output stream then truncates
        // any existing file.
        dest.getParentFile().mkdirs();
        try (InputStream in = new FileInputStream(src); OutputStream out = new FileOutputStream(dest)) {
            copy(in, out);
            return true;
        } catch (IOException e) {
            Logger.warn("FileUtil", "copy " + src + ": " + e);
            // A failure on either stream yields false after a warning, so callers must check the
            // result.
            return false;
        }
    }

    /** Copies what is left of in to out; closes neither. */
    public static void copy(InputStream in, OutputStream out) throws IOException {
        // Copies in 8 KiB chunks until read reports the end of the stream.
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
    }

    /** A file name for a URL: the hex MD5 of it. */
    public static String hashName(String url) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(url.getBytes("UTF-8"))) {
                // %02x prints each byte as two lower-case hex digits, negative bytes included (-1
                // becomes ff), so the name is 32 characters long.
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException | java.io.UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Extension without the dot, as written; "" when there is none. */
    public static String getExtension(String path) {
        int dot = path.lastIndexOf('.');
        // A dot before the last '/' belongs to a folder name: "a.b/c" gives "", while
        // "dir/clip.MP4" gives "MP4".
        return dot < 0 || dot < path.lastIndexOf('/') ? "" : path.substring(dot + 1);
    }

    public static boolean isVideo(String path) {
        // The extension is lower-cased with Locale.ROOT, so the match does not depend on the
        // device's language.
        switch (getExtension(path).toLowerCase(Locale.ROOT)) {
            case "mp4":
            case "mov":
            case "avi":
            case "ts":
                return true;
            default:
                return false;
        }
    }
}
