package com.dalterex.libs.video;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;

import standin.H264Stream;

/**
 * STAND-IN for the app's native H.264 decoder library (not available here): reads the picture
 * size from the SPS among the NAL units it is fed, and for each slice after it outputs a solid
 * RGB_565 picture of that size. Only the members H264Decoder calls.
 */
public class VideoLib {
    /** Every output pixel: RGB_565 red. */
    private static final int COLOR = 0xF800;

    private int width;
    private int height;
    private boolean frameReady;

    public void nativeDecoderInit(int flag) {
        nativeDecoderDestroy();
    }

    public void nativeDecoderDestroy() {
        width = 0;
        height = 0;
        frameReady = false;
    }

    /** Takes the NAL units (with start codes) in buffer[0, length). */
    public void nalUnitsFromDirectBuffer(ByteBuffer buffer, int length, int flag) {
        byte[] data = new byte[length];
        for (int i = 0; i < length; i++) {
            data[i] = buffer.get(i);
        }
        InputStream in = new ByteArrayInputStream(data);
        try {
            for (byte[] nal; (nal = H264Stream.readNal(in)) != null; ) {
                int type = nal[0] & 31;
                if (type == 7) {
                    int[] size = H264Stream.readSize(nal, 0, nal.length);
                    width = size[0];
                    height = size[1];
                } else if ((type == 1 || type == 5) && width > 0) {
                    frameReady = true;
                }
            }
        } catch (IOException e) {
            throw new IllegalStateException(e); // a byte array cannot fail
        }
    }

    public boolean isFrameReady() {
        return frameReady;
    }

    public int getOutputByteSize() {
        return width * height * 2;
    }

    /** Writes the picture at out[0, size) (leaving its position), or returns -1 when none is ready. */
    public long decodeFrameToDirectBuffer(ByteBuffer out) {
        if (!frameReady) {
            return -1;
        }
        for (int i = 0; i < getOutputByteSize(); i += 2) {
            out.put(i, (byte) COLOR);
            out.put(i + 1, (byte) (COLOR >> 8));
        }
        frameReady = false;
        return getOutputByteSize();
    }

    public int getFrameWidth() {
        return width;
    }

    public int getFrameHeight() {
        return height;
    }
}
