package tv.danmaku.ijk.media.player;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.view.SurfaceHolder;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import standin.H264Stream;

/**
 * STAND-IN for the IJK media player (its library is served by no registry here): a plain player
 * of H.264 elementary streams at http:// or tcp:// URLs. It keeps the player's state machine (a
 * call in the wrong state throws IllegalStateException), reads the video size from the stream's
 * SPS, and calls the listeners on the main thread: the size once a display is set, prepared at
 * the first key frame, rendering start at the first picture shown on the display, completion at
 * the end of the stream, an error when it cannot be read. Nothing is called after reset, stop or
 * release; reset drops the options and the display, as the library's does. After the first key
 * frame it reads the pictures, of a file as of a live stream, at the stream's 30 a second while
 * started (holding while not), and reports the position from the pictures shown. Only the
 * members the app calls.
 */
public class IjkMediaPlayer implements IMediaPlayer {
    public static final int IJK_LOG_SILENT = 8;
    public static final int OPT_CATEGORY_FORMAT = 1;
    public static final int OPT_CATEGORY_CODEC = 2;
    public static final int OPT_CATEGORY_PLAYER = 4;
    /** The colour of the pictures getCurrentFrame hands out. */
    private static final int FRAME_COLOR = 0xFF3060A0;

    private enum State { IDLE, INITIALIZED, PREPARING, PREPARED, STARTED, PAUSED, STOPPED, COMPLETED, ERROR, END }

    private final Handler main = new Handler(Looper.getMainLooper());
    private final Map<String, Object> options = new HashMap<>();
    private volatile State state = State.IDLE;
    /** Counts resets, prepares, stops and releases; events of an older one are dropped. */
    private volatile int session;
    private volatile SurfaceHolder display;
    private volatile int width;
    private volatile int height;
    private volatile int frames;
    private boolean sizeReported;
    private String dataSource;
    private OnPreparedListener preparedListener;
    private OnCompletionListener completionListener;
    private OnBufferingUpdateListener bufferingListener;
    private OnVideoSizeChangedListener sizeListener;
    private OnErrorListener errorListener;
    private OnInfoListener infoListener;

    /** There is no native library: nothing to profile or log. */
    public static void native_profileBegin(String libName) {
    }

    public static void native_profileEnd() {
    }

    public static void native_setLogLevel(int level) {
    }

    public void setOption(int category, String name, long value) {
        options.put(name, value);
    }

    public void setOption(int category, String name, String value) {
        options.put(name, value);
    }

    public void setDisplay(SurfaceHolder holder) {
        display = holder;
        reportSize(session);
    }

    /** The stream has no audio. */
    public void setAudioStreamType(int streamType) {
    }

    public void setVolume(float left, float right) {
    }

    public void setDataSource(String path) {
        check(state == State.IDLE);
        dataSource = path;
        state = State.INITIALIZED;
    }

    public String getDataSource() {
        return dataSource;
    }

    public synchronized void prepareAsync() {
        check(state == State.INITIALIZED || state == State.STOPPED);
        state = State.PREPARING;
        int id = ++session;
        width = 0;
        frames = 0;
        sizeReported = false;
        String url = dataSource;
        Thread reader = new Thread(() -> read(id, url), "ijk-standin-reader");
        reader.setDaemon(true);
        reader.start();
    }

    public void start() {
        check(state == State.PREPARED || state == State.STARTED || state == State.PAUSED || state == State.COMPLETED);
        state = State.STARTED;
    }

    public void pause() {
        check(state == State.STARTED || state == State.PAUSED);
        state = State.PAUSED;
    }

    public synchronized void stop() {
        check(state != State.END);
        session++;
        state = State.STOPPED;
    }

    public synchronized void reset() {
        check(state != State.END);
        session++;
        state = State.IDLE;
        dataSource = null;
        options.clear();
        display = null;
        width = 0;
        frames = 0;
    }

    public synchronized void release() {
        session++;
        state = State.END;
        display = null;
    }

    @Override
    public boolean isPlaying() {
        return state == State.STARTED;
    }

    /** The stream carries no clock: its pictures are taken as 30 a second. */
    public long getCurrentPosition() {
        return frames * 1000L / H264Stream.FPS;
    }

    /** 2 when decoding with MediaCodec (the "mediacodec" option), else 1 (software). */
    public int getVideoDecoder() {
        return Long.valueOf(1).equals(options.get("mediacodec")) ? 2 : 1;
    }

    /** Fills bm with the picture shown; false before the first one. */
    public boolean getCurrentFrame(Bitmap bm) {
        if (frames == 0) {
            return false;
        }
        bm.eraseColor(FRAME_COLOR);
        return true;
    }

    public void setOnPreparedListener(OnPreparedListener l) {
        preparedListener = l;
    }

    public void setOnCompletionListener(OnCompletionListener l) {
        completionListener = l;
    }

    public void setOnBufferingUpdateListener(OnBufferingUpdateListener l) {
        bufferingListener = l;
    }

    public void setOnVideoSizeChangedListener(OnVideoSizeChangedListener l) {
        sizeListener = l;
    }

    public void setOnErrorListener(OnErrorListener l) {
        errorListener = l;
    }

    public void setOnInfoListener(OnInfoListener l) {
        infoListener = l;
    }

    private void read(int id, String url) {
        boolean prepared = false;
        long due = 0;
        try (InputStream in = H264Stream.open(url)) {
            for (byte[] nal; id == session && (nal = H264Stream.readNal(in)) != null; ) {
                int type = nal[0] & 31;
                if (type == 7 && width == 0) {
                    int[] size = H264Stream.readSize(nal, 0, nal.length);
                    height = size[1];
                    width = size[0];
                    reportSize(id);
                } else if (type == 5 && width > 0 && !prepared) {
                    prepared = true;
                    post(id, () -> {
                        state = State.PREPARED;
                        bufferingListener.onBufferingUpdate(this, 100);
                        preparedListener.onPrepared(this);
                    });
                } else if ((type == 1 || type == 5) && prepared) {
                    due = pace(id, due);
                    if (state == State.STARTED && display != null && frames++ == 0) {
                        post(id, () -> infoListener.onInfo(this, MEDIA_INFO_VIDEO_RENDERING_START, 0));
                    }
                }
            }
            post(id, () -> {
                state = State.COMPLETED;
                completionListener.onCompletion(this);
            });
        } catch (IOException e) {
            post(id, () -> {
                state = State.ERROR;
                errorListener.onError(this, 1, 0);
            });
        }
    }

    /**
     * Holds the reader until the player is started (or the session is over), then until the
     * picture is due (due, in System.nanoTime); returns when the next one is.
     */
    private long pace(int id, long due) {
        try {
            while (id == session && state != State.STARTED) {
                Thread.sleep(5);
            }
            long now = System.nanoTime();
            if (due > now) {
                Thread.sleep((due - now) / 1000000, (int) ((due - now) % 1000000));
            } else {
                due = now;
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        return due + 1000000000L / H264Stream.FPS;
    }

    private synchronized void reportSize(int id) {
        if (display != null && width > 0 && !sizeReported) {
            sizeReported = true;
            post(id, () -> sizeListener.onVideoSizeChanged(this, width, height, 1, 1));
        }
    }

    private void post(int id, Runnable event) {
        main.post(() -> {
            if (id == session) {
                event.run();
            }
        });
    }

    private void check(boolean allowed) {
        if (!allowed) {
            throw new IllegalStateException("not allowed in state " + state);
        }
    }
}
