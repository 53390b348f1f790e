package app.core.decode.callback;

/**
 * Hears a video decoder: the first picture (its size first), and the end of decoding.
 */
public interface DecodeListener {
    /** The size of the first decoded picture, reported just before it. */
    void onFrameInfo(FrameInfo info);

    /** The first decoded picture; later ones are pulled from the decoder. */
    void onFrame(DecodedFrame frame);

    /** The decoder was destroyed; endCode tells why. */
    void onDecodeEnd(int endCode);

    /** How far a stream has been read and buffered. */
    void onProgress(int progress, int buffer);
}
