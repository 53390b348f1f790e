package sdk.common.libs.media.decoder;

import app.core.decode.callback.DecodeListener;

/**
 * What the live view's video decoders share: their state, the bookkeeping of their picture pool
 * and the listener they report to.
 */
public abstract class BaseDecoder {
    public boolean isInited;
    public boolean isFirstFrameDecoded;
    public DecodeListener mDecodeListener;
    /** Pictures asked for while none was there (counted when logging). */
    public int dropFrameStatic;
    public int frame_length;
    /** Largest key frame expected, in bytes. */
    public int iframeMaxSize;
    /** Pictures in the pool. */
    public int validCacheBitmapNum;
    /** The next picture taken from the pool may free one other. */
    public boolean isNeedDropImage;
    /** A picture found no free slot, or none was there to show. */
    public boolean isNeedDrop;

    public abstract void init();

    /** Decodes one access unit, data[iStart, iEnd) with its start codes; frametype 0 is a key frame. */
    public abstract void decodeFrame(int frametype, byte[] data, int iStart, int iEnd);

    /** Frees the decoder; a subclass frees its own part after calling this. */
    public void destroy() {
    }

    public abstract boolean isHwDecode();

    /** Frees every slot of the picture pool. */
    public abstract void resetBitmapBuff();

    /** Back to the state before the first picture. */
    public abstract void initData();
}
