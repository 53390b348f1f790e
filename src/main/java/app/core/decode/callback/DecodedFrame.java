package app.core.decode.callback;

import android.graphics.Bitmap;

/**
 * A slot of a decoder's picture pool: the picture, whether the slot is free, and when to show it.
 */
public class DecodedFrame {
    public Bitmap bitmap;
    public boolean free;
    /** Decode timestamp, in microseconds. */
    public long dts;
}
