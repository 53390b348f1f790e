/*
 * Software H.264 decoder that feeds frame bytes to a native VideoLib, copies each decoded picture
 * into a small pool of RGB_565 bitmaps and stamps each with a microsecond time. decodeFrame is the
 * entry point: type 0 frames are split at four-byte start codes, and each piece is fed and drained
 * in turn, while other frames are fed whole. toImg claims a free pool slot for each ready picture,
 * only the first picture goes straight to the listener, and getShowBitmap later hands out the busy
 * slot with the lowest time. init must run before decoding; destroy or decodeEnd releases the
 * native decoder and the bitmaps.
 */
package com.dalterex.libs.utils.decoder;

import android.graphics.Bitmap;
import android.util.Log;
import android.view.Surface;

import sdk.kit.common.base.util.Logger;
import sdk.common.libs.config.DecoderConfig;
import sdk.common.libs.media.decoder.BaseDecoder;
import app.core.decode.callback.DecodedFrame;
import app.core.decode.callback.FrameInfo;

import com.dalterex.libs.video.VideoLib;

import java.nio.ByteBuffer;

public class H264Decoder extends BaseDecoder {

    public static final String TAG = "SoftH264Decoder";

    public VideoLib videoLib;
    /**
     * When every pooled frame is busy, new pictures are dropped.
     */
    public static final int CACHE_SIZE = 10;
    /**
     * Times are in microseconds. baseDTS starts at wall-clock milliseconds times 1000, each
     * picture gets baseDTS plus this 50 ms delay, and baseDTS then moves forward by
     * FRAME_DURATION.
     */
    public static final int DTS_DELAY=50000;
    public static final int FRAME_DURATION = 33333;//1000/30*1000   

    public long startDecodeTime;
    /**
     * These direct buffers are passed to native calls. Each is replaced by a larger one when a
     * frame or an output picture exceeds its capacity, and neither ever shrinks.
     */
    public ByteBuffer nalBuffer = ByteBuffer.allocateDirect(102040);
    public ByteBuffer frameBuffer = ByteBuffer.allocateDirect(1024*40);
    public DecodedFrame cacheBitmap = null;
    public DecodedFrame[] cacheBitmapArray = new DecodedFrame[CACHE_SIZE];
    public boolean getFistIframe = false;
    public long baseDTS = 0;
    public long dropNum = 0;

    @Override
    public void init() {
        // Repeated calls are ignored until destroy clears isInited.
        if (isInited) {
            return;
        }

        videoLib = new VideoLib();
        videoLib.nativeDecoderInit(1);

        // Pool slots start empty; toImg creates their bitmaps on demand at the decoded size.
        for (int i = 0; i < CACHE_SIZE; i++) {
            cacheBitmapArray[i] = new DecodedFrame();
        }
        cacheBitmap = new DecodedFrame();
        initData();
        isInited = true;
    }

    /**
     * Copies data[iStart, iEnd) into nalBuffer from position 0 and passes the byte count to the
     * native decoder. For example, iStart 20 and iEnd 28 sends 8 bytes.
     */
    private void decNalUnits(byte[] data, int iStart, int iEnd) {
        int iFrameSize = iEnd-iStart;
        if(iFrameSize>nalBuffer.capacity()){
            nalBuffer =  ByteBuffer.allocateDirect(iFrameSize);
        }
        nalBuffer.rewind();
        nalBuffer.put(data, iStart, iFrameSize);
        videoLib.nalUnitsFromDirectBuffer(nalBuffer, iFrameSize, 0);
    }

    /**
     * Logs the frame type until a first frame has been reported, then hands over to the
     * one-argument overload.
     */
    private void notifyRecFramImg(DecodedFrame img, int frameType) {
        if (null!=img && !isFirstFrameDecoded) {
            Logger.info(TAG, "notifyRecFramImg first frame = " + frameType);
        }
        notifyRecFramImg(img);
    }

    /**
     * Splits a key frame at 00 00 00 01 start codes and feeds each section before decoding. Start
     * codes at 0, 20, 28 and 40 with iEnd 5000 feed [0,20), [20,28), [28,40) and then [40,5000) in
     * one call. With fewer start codes the last section is fed when the range ends.
     */
    private void handleIFrame(byte[] data, int iStart, int iEnd, int frameType) {

        int pos = iStart;
        int nStartCodeNum = 0;
        int section = iStart; // 位置

        // 遍历数组
        // 4 nalu分割符 0 0 0 1
        while(pos <= iEnd) {
            // A start code matches only when all four bytes lie before iEnd, and only the first
            // four are honoured.
            if (nStartCodeNum < 4 && pos + 3 < iEnd && data[pos] == 0 && data[pos + 1] == 0 && data[pos + 2] == 0 && data[pos + 3] == 1) {
                ++nStartCodeNum;
                // A start code at the very start opens the first section without feeding anything.
                if (pos == iStart) {
                    pos += 4;
                    // 类型判断
                    if (pos < data.length) {
                        // The low five bits of the byte after a start code are the NAL unit type;
                        // this value is only logged.
                        int typeH264 = data[pos] & 31;
                        if(DecoderConfig.IS_SHOW_DECODER_LOG){
                            Log.v(TAG, "in I Frame typeH264:" + typeH264);
                        }
                    }
                } else {
                    // Feeds the section that ends at this start code and drains any picture it
                    // completes, then opens the next section here.
                    decNalUnits(data, section, pos);
                    DecodedFrame img = toImg(frameType);
                    notifyRecFramImg(img, frameType);
                    section = pos;
                    pos += 4;
                    // 类型判断
                    if (pos < data.length) {
                        int typeH264 = data[pos] & 31;
                        if(DecoderConfig.IS_SHOW_DECODER_LOG){
                            Log.v(TAG, "in I Frame typeH264:" + typeH264);
                        }
                    }
                }
            } else if (nStartCodeNum >= 4 || pos == iEnd) {
                decNalUnits(data, section, iEnd);
                DecodedFrame img = toImg(frameType);
                notifyRecFramImg(img, frameType);
                break;
            } else {
                pos++;
            }
        }
    }



    @Override
    public void decodeFrame(int frametype, byte[] data, int iStart, int iEnd) {

        if(DecoderConfig.IS_SHOW_DECODER_LOG) {
            startDecodeTime = System.currentTimeMillis();
        }

        // 分割符和判断是否是关键帧
        if (frametype == 0) { //如果是I帧
            // Each feed is followed by one toImg call, so one call here can yield several pictures
            // or none.
            handleIFrame(data, iStart, iEnd, frametype);
        } else {
            decNalUnits(data, iStart, iEnd);
            DecodedFrame img = toImg(frametype);
            notifyRecFramImg(img, frametype);
        }
        if(DecoderConfig.IS_SHOW_DECODER_LOG) {
            Log.v(TAG, "decodeFrame time = " + (System.currentTimeMillis() - startDecodeTime));
        }
    }

    @Override
    public void destroy() {
        // super.destroy runs even when the decoder is not initialised; the rest runs once per
        // init.
        super.destroy();
        if (!isInited) {
            return;
        }
        Logger.debug(TAG, "need img drop statis:"+dropFrameStatic);
        initData();
        videoLib.nativeDecoderDestroy();
        // cacheBitmap is set to null only when it held a bitmap. Pool slots keep their objects,
        // but their bitmaps are recycled and set to null.
        if(cacheBitmap!=null){
            if(cacheBitmap.bitmap!=null){
                cacheBitmap.bitmap.recycle();
                cacheBitmap = null;
            }
        }
        for(DecodedFrame decodedFrame : cacheBitmapArray) {
            if(decodedFrame!=null){
                if(decodedFrame.bitmap!=null){
                    decodedFrame.bitmap.recycle();
                    decodedFrame.bitmap = null;
                }
            }
        }
        isInited = false;
    }

    /**
     * Does nothing unless the decoder is initialised. Otherwise it tears down and notifies the
     * listener once, then clears it so no later callback reaches it.
     */
    public void decodeEnd(int endCode) {
        if (isInited) {
            destroy();
            if (null != mDecodeListener) {
                mDecodeListener.onDecodeEnd(endCode);
                mDecodeListener = null;
            }
            Logger.debug(TAG, "soft decoder dstory.");
        }
    }

    public void setDisplaySize(int W, int H) {
    }

    @Override
    public void finalize() throws Throwable {
        destroy();
        super.finalize();
    }
    @Override
    public boolean isHwDecode() {
        return false;
    }

    @Override
    public void resetBitmapBuff() {
        // Marks every slot free so toImg can reuse it; the bitmaps are kept.
        for(DecodedFrame decodedFrame : cacheBitmapArray) {
            if(decodedFrame!=null){
                decodedFrame.free = true;
            }
        }
    }
    @Override
    public void initData(){
        // Because baseDTS is 0, toImg restarts the clock from wall time on its next picture.
        baseDTS = 0;
        frame_length = 0;
        dropFrameStatic = 0;
        iframeMaxSize = 32768;
        isFirstFrameDecoded = false;
        for (DecodedFrame mCameraBitmap : cacheBitmapArray) {
            if(mCameraBitmap!=null){
                mCameraBitmap.free = true;
            }
        }
        validCacheBitmapNum = 0;
        if(cacheBitmap!=null){
            cacheBitmap.free = true;
        }
    }
    private void notifyRecFramImg(DecodedFrame img){
        // Only the first decoded picture is delivered here, with its size sent first through
        // onFrameInfo; later pictures wait in the pool for getShowBitmap.
        if(img!=null && mDecodeListener!=null && !isFirstFrameDecoded){
            isFirstFrameDecoded = true;
            isNeedDropImage = true;
            FrameInfo rectInfo = new FrameInfo();
            rectInfo.width = img.bitmap.getWidth();
            rectInfo.height = img.bitmap.getHeight();
            mDecodeListener.onFrameInfo(rectInfo);
            mDecodeListener.onFrame(img);
        }
    }
    /**
     * Returns the first free slot in array order. If there is none, it sets both drop flags and
     * returns null; toImg then skips the picture but still moves baseDTS forward.
     */
    public DecodedFrame getFreeCacheBitmap() {
        for(DecodedFrame decodedFrame : cacheBitmapArray) {
            if(decodedFrame!=null){
                if (decodedFrame.free) {
                    return decodedFrame;
                }
            }
        }
        isNeedDrop = true;
        isNeedDropImage = true;
        if(DecoderConfig.IS_SHOW_DECODER_LOG){
            Log.v(TAG, "getFree over cache.");
        }
        return null;
    }
    /**
     * Picks the busy slot with the smallest dts. The drop candidate is the slot most recently
     * displaced by a smaller dts. With dts 300, 100, 200 in array order, it returns 100 and the
     * candidate is 300; with 100, 300, 200 there is no candidate.
     */
    public DecodedFrame getShowBitmap() {
        if(DecoderConfig.IS_SHOW_DECODER_LOG){
            Log.v(TAG, "getShowCacheBitmap---"+System.currentTimeMillis());
        }
        long showMinDts = 0;
        DecodedFrame showBitmap = null;
        DecodedFrame dropBitmap = null;
        for(DecodedFrame decodedFrame : cacheBitmapArray) {
            if(decodedFrame!=null){
                if (!decodedFrame.free) {
                    if(showBitmap!=null){
                        if(decodedFrame.dts<showMinDts){
                            dropBitmap = showBitmap;
                            showMinDts = decodedFrame.dts;
                            showBitmap = decodedFrame;
                        }
                    }else{
                        showMinDts = decodedFrame.dts;
                        showBitmap = decodedFrame;
                    }
                }
            }
        }
        // When a drop is pending and a candidate exists, that one slot is freed and the flag is
        // cleared. The returned slot is not freed here.
        if(isNeedDropImage){
            if(dropBitmap!=null){
                isNeedDropImage = false;
                dropBitmap.free = true;
                validCacheBitmapNum--;
                if(DecoderConfig.IS_SHOW_DECODER_LOG){
                    Log.v(TAG, "drop one image.");
                }
            }
        }
        if(showBitmap==null){
            isNeedDrop = true;
            if(DecoderConfig.IS_SHOW_DECODER_LOG){
                dropFrameStatic++;
                Log.v(TAG, "null show，dropFrameStatic:"+dropFrameStatic);
            }
        }else{
            if(DecoderConfig.IS_SHOW_DECODER_LOG){
                Log.v(TAG, "one show.");
            }
        }
        return showBitmap;
    }

    /**
     * Returns null when no picture is ready, the native copy returns -1, either dimension is not
     * positive, no slot is free, the bitmap cannot be made, or a picture of type other than 0
     * arrives before the first frame has been reported.
     */
    private DecodedFrame toImg(int type){
        DecodedFrame decodedBitmap = null;
        if (videoLib.isFrameReady()) {
            int size = videoLib.getOutputByteSize();
            if (size > frameBuffer.capacity()) {
                frameBuffer = ByteBuffer.allocateDirect(size);
            }
            frameBuffer.rewind();
            long errorCode = videoLib.decodeFrameToDirectBuffer(frameBuffer);
            if (-1 == errorCode) {
                if(DecoderConfig.IS_SHOW_DECODER_LOG){
                    Logger.debug(TAG, "decodeFrameToDirectBuffer error.");
                }
                return decodedBitmap;
            }
            int w = videoLib.getFrameWidth();
            int h = videoLib.getFrameHeight();
            if (w > 0 && h > 0) {
                // The clock starts with the first picture whose dimensions are positive.
                if(baseDTS==0){
                    baseDTS = System.currentTimeMillis()*1000;
                }
                decodedBitmap = getFreeCacheBitmap();
                if(decodedBitmap!=null){
                    // The slot's bitmap is reused unless its size differs; a 1280x720 picture
                    // arriving after 640x480 ones replaces it.
                    if(decodedBitmap.bitmap==null || decodedBitmap.bitmap.getWidth() != w
                            || decodedBitmap.bitmap.getHeight() != h){
                        decodedBitmap.bitmap = Bitmap.createBitmap(w,h, Bitmap.Config.RGB_565);
                    }
                    if (decodedBitmap.bitmap == null) {
                        if(DecoderConfig.IS_SHOW_DECODER_LOG) {
                            Log.v(TAG, "get picture faild.");
                        }
                        return null;
                    }
                    // Until a picture has been reported, pictures of type other than 0 are
                    // discarded, and the slot stays free.
                    if(!isFirstFrameDecoded){
                        if (type != 0) {
                            Logger.info(TAG, "toImage frameType = " + type + ", return null.");
                            return null;
                        } else {
                            Logger.info(TAG, "first toImage frameType = " + type);
                        }
                    }
                    decodedBitmap.bitmap.copyPixelsFromBuffer(frameBuffer);
                    if(DecoderConfig.IS_SHOW_DECODER_LOG){
                        Log.v(TAG, "decode one picture.");
                    }
                    decodedBitmap.free = false;
                    validCacheBitmapNum++;
                    // For example, baseDTS 1,000,000 gives dts 1,050,000, and the next picture
                    // gets 1,083,333.
                    decodedBitmap.dts = baseDTS+DTS_DELAY;
                    if(DecoderConfig.IS_SHOW_DECODER_LOG){
                        Log.v(TAG, "cmap.dts="+decodedBitmap.dts);
                    }
                }
                // baseDTS moves forward even when no slot was free, so times keep pace with the
                // decoded stream.
                baseDTS+=FRAME_DURATION;
            }
        }else{
            if(DecoderConfig.IS_SHOW_DECODER_LOG){
                Log.v(TAG, "img is not ready.");
            }
        }
        return decodedBitmap;
    }
    public void setSurface(Surface surface) {

    }
}
