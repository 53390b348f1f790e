package app.core.media.image;

import android.graphics.Bitmap;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Bitmap files.
 */
public final class BitmapUtil {
    private BitmapUtil() {
    }

    /** Writes bm to path as a JPEG; false when it could not be encoded. */
    public static boolean saveBitmap(Bitmap bm, String path) throws IOException {
        try (OutputStream out = new FileOutputStream(path)) {
            return bm.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
    }
}
