package com.dalterex.app;

import android.graphics.Bitmap;
import android.graphics.Color;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLegacyBitmap;

import java.nio.Buffer;
import java.nio.ByteBuffer;

/**
 * Test host (robolectric.properties): bitmaps that also copy RGB_565 pixels (little-endian, as in
 * native memory) from a buffer, which Robolectric's do only with 4 bytes a pixel.
 */
@Implements(value = Bitmap.class, isInAndroidSdk = false)
public class ShadowRgb565Bitmap extends ShadowLegacyBitmap {

    @Implementation
    @Override
    protected void copyPixelsFromBuffer(Buffer src) {
        if (getConfig() != Bitmap.Config.RGB_565) {
            super.copyPixelsFromBuffer(src);
            return;
        }
        ByteBuffer in = (ByteBuffer) src;
        int[] pixels = new int[getWidth() * getHeight()];
        for (int i = 0; i < pixels.length; i++) {
            int v = (in.get() & 0xff) | (in.get() & 0xff) << 8;
            pixels[i] = Color.rgb((v >> 11) * 255 / 31, (v >> 5 & 63) * 255 / 63, (v & 31) * 255 / 31);
        }
        setPixels(pixels, 0, getWidth(), 0, 0, getWidth(), getHeight());
    }
}
