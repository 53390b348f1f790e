/*
 * Packs an int into four bytes, most significant first, and reads it back, so encode(258) gives 0,
 * 0, 1, 2.
 */
package app.lib.common.base.util;

/**
 * An int as four bytes, most significant first.
 */
public final class IntCodec {
    private IntCodec() {
    }

    public static byte[] encode(int value) {
        return new byte[]{(byte) (value >>> 24), (byte) (value >>> 16), (byte) (value >>> 8), (byte) value};
    }

    /**
     * Reads only the first four bytes; the 0xff masks keep a byte such as 0x80 from sign-extending
     * into the higher bits.
     */
    public static int decode(byte[] four) {
        return (four[0] & 0xff) << 24 | (four[1] & 0xff) << 16 | (four[2] & 0xff) << 8 | (four[3] & 0xff);
    }
}
