/*
 * Plays a live H.264 stream without the platform player. setMediaPath stops any earlier playback
 * and starts a background task that opens the URL, splits the bytes into access units at start
 * codes and passes each one to a fresh H264Decoder. Pictures are drawn onto the SurfaceView only
 * while the state is playing. A session counter shared by setMediaPath, stop and the reading task
 * makes the newest call win: once the counter moves on, an older task stops reading and leaves the
 * state alone.
 */
package app.live.player;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import app.core.decode.callback.DecodeListener;
import app.core.decode.callback.DecodedFrame;
import app.core.decode.callback.FrameInfo;
import app.core.media.player.BasePlayer;

import com.dalterex.libs.player.EventHandler;
import com.dalterex.libs.utils.decoder.H264Decoder;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.Socket;
import java.net.URI;
import java.net.URL;
import java.util.Arrays;

import sdk.kit.common.base.util.Logger;
import sdk.kit.common.base.util.NamedTask;
import sdk.kit.common.base.util.StringUtil;

/**
 * The live player used once the IJK player has failed (DecoderConfig.isSupportCurPlayer is 0):
 * reads the camera's H.264 elementary stream (http:// or tcp://), hands each access unit to
 * H264Decoder (a key frame with the parameter sets before it) and draws the decoder's picture to
 * show on the SurfaceView. While paused, pictures are decoded but not drawn.
 */
public class SoftLivePlayer extends BasePlayer implements DecodeListener {
    private static final String TAG = "SoftLivePlayer";

    public volatile H264Decoder decoder;
    public String videoPath = "";
    /** Counts starts and stops; a reading task ends once it is no longer the current one. */
    private volatile int session;

    public SoftLivePlayer(SurfaceView sf, Context context) {
        super(sf, context);
    }

    @Override
    public synchronized int setMediaPath(String videoPath, int startTime) {
        if (StringUtil.isEmpty(videoPath)) {
            return -1;
        }
        stop();
        this.videoPath = videoPath;
        curStatus = PlayerState.PLAYER_PREPARING;
        // stop has already bumped the counter; this second increment gives the new task its own
        // id, which stays current until the next stop or setMediaPath.
        int id = ++session;
        new NamedTask("soft_playing") {
            @Override
            public void vrun() {
                decodeStream(id, videoPath);
            }
        }.start();
        return 0;
    }

    private void decodeStream(int id, String path) {
        H264Decoder dec = new H264Decoder();
        dec.mDecodeListener = this;
        dec.init();
        decoder = dec;
        int endCode = 0;
        try (InputStream in = open(path)) {
            // Only the current session may switch to playing, so a task that was stopped while it
            // was connecting leaves the stopped state in place.
            if (id == session) {
                curStatus = PlayerState.PLAYER_PLAYING;
            }
            byte[] buf = new byte[64 * 1024];
            int len = 0;
            int nal = -1;
            // Reads byte by byte from the buffered stream and checks the session before each byte,
            // so a stop ends the loop at the next byte.
            for (int b; id == session && (b = in.read()) != -1; ) {
                // Doubles when full, for example from 64 KiB to 128 KiB, so an access unit of any
                // size is kept whole.
                if (len == buf.length) {
                    buf = Arrays.copyOf(buf, len * 2);
                }
                buf[len++] = (byte) b;
                // Only the four-byte start code 00 00 00 01 is matched.
                if (b == 1 && len >= 4 && buf[len - 2] == 0 && buf[len - 3] == 0 && buf[len - 4] == 0) {
                    // a start code ends the NAL unit before it; a slice ends the access unit
                    int type = nal < 0 ? 0 : buf[nal + 4] & 31;
                    // Example: after SPS, PPS and an IDR slice, the next start code finds nal at
                    // the slice, type 5, so all the bytes before the new start code, parameter
                    // sets included, go to the decoder with 0; a type 1 slice goes with 1.
                    if (type == 1 || type == 5) {
                        dec.decodeFrame(type == 5 ? 0 : 1, buf, 0, len - 4);
                        show(dec.getShowBitmap());
                        // The start code just read opens the next access unit, so it moves to
                        // offset 0 and the length restarts at 4.
                        System.arraycopy(buf, len - 4, buf, 0, 4);
                        len = 4;
                    }
                    // Marks the start code just read; before the first one nal is -1, which counts
                    // as type 0, so nothing is decoded.
                    nal = len - 4;
                }
            }
        } catch (IOException e) {
            Logger.warn(TAG, "stream " + path + ": " + e);
            // An I/O failure passes -1 to decodeEnd; end of stream or a stop passes 0.
            endCode = -1;
        }
        // A stopped task must not overwrite the state that belongs to a newer session.
        if (id == session) {
            curStatus = PlayerState.PLAYER_PLAYBACK_END;
        }
        // Runs on every exit: end of stream, stop or error.
        dec.decodeEnd(endCode);
    }

    /** Draws the picture, unless paused, and gives its slot back to the pool. */
    private void show(DecodedFrame frame) {
        if (frame == null) {
            return;
        }
        SurfaceHolder holder = surfaceView.getHolder();
        // Nothing is locked while paused or stopped, but the frame is still released below, so
        // decoding continues without drawing.
        Canvas canvas = curStatus == PlayerState.PLAYER_PLAYING ? holder.lockCanvas() : null;
        if (canvas != null) {
            canvas.drawBitmap(frame.bitmap, null, new Rect(0, 0, canvas.getWidth(), canvas.getHeight()), null);
            holder.unlockCanvasAndPost(canvas);
        }
        // Set even when nothing was drawn, so the decoder can reuse the slot.
        frame.free = true;
    }

    private static InputStream open(String url) throws IOException {
        if (url.startsWith("tcp://")) {
            URI uri = URI.create(url);
            return new BufferedInputStream(new Socket(uri.getHost(), uri.getPort()).getInputStream());
        }
        return new BufferedInputStream(new URL(url).openStream());
    }

    @Override
    public synchronized void pause() {
        if (curStatus == PlayerState.PLAYER_PLAYING) {
            curStatus = PlayerState.PLAYER_PAUSE;
        }
    }

    @Override
    public synchronized void play() {
        // From pause this resumes drawing; from stopped or ended it restarts the last path, and an
        // empty path makes setMediaPath return -1 with nothing started.
        if (curStatus == PlayerState.PLAYER_PAUSE) {
            curStatus = PlayerState.PLAYER_PLAYING;
        } else if (curStatus != PlayerState.PLAYER_PLAYING && curStatus != PlayerState.PLAYER_PREPARING) {
            setMediaPath(videoPath, 0);
        }
    }

    @Override
    public synchronized void stop() {
        // Moving the counter makes the running task stop at its next byte and end without touching
        // the state.
        session++;
        curStatus = PlayerState.PLAYER_STOP;
        videoWidth = 0;
        videoHeight = 0;
    }

    @Override
    public void destroy() {
        stop();
    }

    /** A live stream has no position. */
    @Override
    public long getCurrentPosition() {
        return 0;
    }

    @Override
    public void onFrameInfo(FrameInfo info) {
        videoWidth = info.width;
        videoHeight = info.height;
        displayWidth = info.width;
        displayHeight = info.height;
        refreshVideoSize();
    }

    @Override
    public void onFrame(DecodedFrame frame) {
        EventHandler.getInstance().callback(274, null);
    }

    @Override
    public void onDecodeEnd(int endCode) {
        Logger.debug(TAG, "decoding ended: " + endCode);
    }

    @Override
    public void onProgress(int progress, int buffer) {
    }
}
