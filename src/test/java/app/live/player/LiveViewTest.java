/*
 * Tests the live player launched against the harness camera. The first test plays with a surface
 * present, pauses, resumes and destroys the surface. It then reopens with MediaCodec, where
 * prepare finishes before a surface exists, records the order and threads of player events, and
 * forces an error that switches the launcher to software decoding. The other two tests drive
 * H264Decoder's picture pool directly and check IjkLivePlayer's state predicates.
 * DecoderConfig.isSupportCurPlayer is static and shared by every test, and the harness is stopped
 * after each test.
 */
package app.live.player;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.view.SurfaceView;

import app.core.decode.callback.DecodeListener;
import app.core.decode.callback.DecodedFrame;
import app.core.decode.callback.FrameInfo;
import app.core.media.player.PlayerStatus.PlayerState;

import com.dalterex.app.CameraHarness;
import com.dalterex.app.ShadowLiveSurfaceView;
import com.dalterex.app.ui.activity.MainActivity;
import com.dalterex.libs.player.EventHandler;
import com.dalterex.libs.utils.decoder.H264Decoder;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumSet;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import sdk.common.libs.config.DecoderConfig;
import standin.H264Stream;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

import static app.core.media.player.PlayerStatus.PlayerState.*;
import static com.dalterex.app.CameraHarness.await;
import static org.junit.Assert.*;

/**
 * Live view: IjkLivePlayer from the launcher against the camera stand-in, the software fallback,
 * and H264Decoder's picture pool.
 */
@RunWith(RobolectricTestRunner.class)
public class LiveViewTest {
    /**
     * One harness per test instance; stop() after each test tears down the activity, the event-bus
     * registration and the camera server.
     */
    private final CameraHarness h = new CameraHarness();

    /**
     * Runs before and after every test because the error path in livePlaybackFromTheLauncher sets
     * the flag to 0. Without the reset, that 0 would carry into later tests and make the launcher
     * choose software decoding.
     */
    @Before
    @After
    public void playerWorks() {
        DecoderConfig.isSupportCurPlayer = 1;
    }

    @After
    public void stop() {
        h.stop();
    }

    @Test
    public void livePlaybackFromTheLauncher() throws Exception {
        h.startNvt();
        MainActivity main = h.main.get();
        // Waits until the launcher has created a player and playback has advanced, so videoWidth
        // and the surface size can be checked.
        await(() -> main.livePlayer != null && main.livePlayer.getCurrentPosition() > 0);
        IjkLivePlayer player = (IjkLivePlayer) main.livePlayer;
        ShadowLiveSurfaceView.Holder surface = ShadowLiveSurfaceView.holderOf(player.surfaceView);
        // with the surface there, the SPS's size came before prepared, which started playback
        assertEquals(320, player.videoWidth);
        assertEquals(180, surface.fixedHeight);
        List<String> events = new CopyOnWriteArrayList<>();
        // Keeps the app's listener and chains to it, so recording events does not change how the
        // app reacts. Each entry is the event code, the cache_value when data is present, and
        // "main" or the worker thread's name, e.g. "259:5@ijk_playing".
        EventHandler.Listener app = EventHandler.getInstance().listener;
        EventHandler.getInstance().listener = (what, data) -> {
            events.add(what + (data == null ? "" : ":" + data.getInt("cache_value")) + "@"
                    + (Looper.myLooper() == Looper.getMainLooper() ? "main" : Thread.currentThread().getName()));
            app.onPlayerEvent(what, data);
        };
        File shot = new File(main.getCacheDir(), "live.jpg");
        // delete() returns true only if the file was written, so both the capture and the file are
        // checked.
        assertTrue("surface capture", player.saveSnapshot(shot.getPath()) && shot.delete());
        player.pause();
        assertEquals(PLAYER_PAUSE, player.curStatus);
        player.play();
        assertTrue(player.isPlaying());
        surface.destroy();
        // Losing the surface alone must release the player back to its end state.
        assertReleased(player);

        // without a surface only prepared; the new surface brings the size and playback
        player.useMediaCodec = true;
        String tcp = h.camera.h264.tcpUrl();
        player.setMediaPath(tcp, 0);
        await(() -> player.curStatus == PLAYER_PREPARED);
        surface.create();
        await(() -> player.isPlaying() && player.getCurrentPosition() > 0);
        // Events beginning with 274 are dropped, so the comparison covers only the other events
        // and their order.
        events.removeIf(e -> e.startsWith("274"));
        // The expected list pins both the order of the events and the thread that delivered each
        // one.
        assertEquals(Arrays.asList("261@main", "260@main", "259:0@main", "259:5@ijk_playing", "276@ijk_playing",
                "259:10@ijk_playing", "260@main"), events);
        assertEquals("mediacodec option", 2, player.getVideoDecoder());
        // no picture at the position for the hardware capture: the retriever's at the end
        ShadowMediaMetadataRetriever.addFrame(tcp, 0, Bitmap.createBitmap(320, 180, Bitmap.Config.ARGB_8888));
        assertTrue(player.saveSnapshot(shot.getPath()) && shot.length() > 0);
        // the same path while playing: prepareAsync refuses, and the reset player plays again
        events.clear();
        player.setMediaPath(tcp, 0);
        // A 260 delivered on main shows the reset player reached playback again after prepareAsync
        // refused.
        await(() -> events.contains("260@main"));
        player.stop();
        assertReleased(player);

        // an error releases it and marks it unsupported: the launcher decodes in software
        int closed;
        // Binds an ephemeral loopback port and closes it at once, so connecting to that port is
        // refused.
        try (ServerSocket s = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            closed = s.getLocalPort();
        }
        player.setMediaPath("tcp://127.0.0.1:" + closed, 0);
        await(() -> main.livePlayer instanceof SoftLivePlayer);
        assertTrue(events.contains("4097@main"));
        assertReleased(player);
        assertEquals(0, DecoderConfig.isSupportCurPlayer);
        SoftLivePlayer soft = (SoftLivePlayer) main.livePlayer;
        // The software player takes the same surface; its 180-pixel height and more than three
        // posted canvases show it is decoding and drawing.
        await(() -> soft.videoHeight == 180 && surface.posted.get() > 3);
    }

    /**
     * A released player has no media player, is in the end state and has its width cleared to 0.
     */
    private static void assertReleased(IjkLivePlayer player) {
        assertNull(player.mediaPlayer);
        assertEquals(PLAYER_END, player.curStatus);
        assertEquals(0, player.videoWidth);
    }

    @Test
    public void softDecodingPoolsPicturesByDts() {
        H264Stream stream = new H264Stream(320, 180);
        List<Object> heard = new ArrayList<>();
        H264Decoder dec = new H264Decoder();
        dec.mDecodeListener = new DecodeListener() {
            public void onFrameInfo(FrameInfo info) {
                heard.add(info.width + "x" + info.height);
            }

            public void onFrame(DecodedFrame frame) {
                heard.add(frame);
            }

            public void onDecodeEnd(int endCode) {
                heard.add(endCode);
            }

            public void onProgress(int progress, int buffer) {
            }
        };
        dec.init();
        // Taken in microseconds, the unit of the pool's dts, so the first dts can be bounded
        // below.
        long before = System.currentTimeMillis() * 1000;
        for (int n = 0; n < 12; n++) {
            byte[] unit = stream.frame(n);
            // Frame 0 is passed with 0 and every later frame with 1.
            dec.decodeFrame(n == 0 ? 0 : 1, unit, 0, unit.length);
            if (n == 10) {
                // 10 pooled, 50 ms ahead and 1/30 s apart, the 11th dropped; the oldest is shown
                long first = dec.cacheBitmapArray[0].dts;
                // The first dts must lie 50 ms (50000 µs) after a time between the start of the
                // test and now.
                assertTrue(first >= before + 50000 && first <= System.currentTimeMillis() * 1000 + 50000);
                for (int i = 0; i < 10; i++) {
                    // Each following picture is 1/30 s later, 33333 µs, so slot i holds first +
                    // i·33333.
                    assertEquals(first + i * 33333L, dec.cacheBitmapArray[i].dts);
                }
                assertTrue(dec.isNeedDrop && dec.validCacheBitmapNum == 10);
                assertSame(dec.cacheBitmapArray[0], dec.getShowBitmap());
                // Marks the oldest picture as consumed, which frees its slot for the next frame.
                dec.cacheBitmapArray[0].free = true;
            }
        }
        DecodedFrame[] pool = dec.cacheBitmapArray;
        // the key frame, split at its start codes, gave the first picture with the SPS's size
        assertEquals(Arrays.asList("320x180", pool[0]), heard.subList(0, 2));
        assertEquals(Color.RED, pool[1].bitmap.getPixel(5, 5));
        // its freed slot took the 12th; the full pool lets the next look free one other
        assertEquals(pool[1].dts + 10 * 33333L, pool[0].dts);
        assertSame(pool[1], dec.getShowBitmap());
        assertSame(pool[1], dec.getShowBitmap());
        // One slot freed and nine still held out of ten.
        assertTrue(pool[0].free && Arrays.stream(pool).filter(f -> !f.free).count() == 9);

        // a larger key frame, its parameter sets apart from its slice, which ends in zeros
        byte[] big = new H264Stream(640, 360).frame(0);
        // Feeds everything except the last 904 bytes, which are the slice, as a separate call.
        dec.decodeFrame(0, big, 0, big.length - 904);
        // Copying 3 bytes past the end pads the slice with zero bytes, which the decoder has to
        // handle.
        byte[] slice = Arrays.copyOfRange(big, big.length - 904, big.length + 3);
        dec.decodeFrame(0, slice, 0, slice.length);
        // The new parameter sets resize the picture placed in the free slot 0 to 640 pixels wide.
        assertEquals(640, pool[0].bitmap.getWidth());

        dec.decodeEnd(3);
        // The end code sits at index 2, so only the first size and the first picture reached the
        // listener before it.
        assertEquals(3, heard.get(2));
        // Ending the decoder clears the initialised flag and the listener, and releases the pooled
        // bitmaps.
        assertFalse(dec.isInited || dec.mDecodeListener != null || pool[1].bitmap != null);
    }

    @Test
    public void startAndPositionStatesAndSnapshotWithoutSize() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        IjkLivePlayer player = new IjkLivePlayer(new SurfaceView(ctx), ctx);
        // States from which start() may be called once a media player exists.
        EnumSet<PlayerState> startable = EnumSet.of(PLAYER_PREPARED, PLAYER_PAUSE, PLAYER_PLAYING, PLAYER_PLAYBACK_END);
        for (PlayerState s : PlayerState.values()) {
            player.curStatus = s;
            // Without a media player, every state reports neither startable nor playable.
            assertFalse("no player", player.canStart() || player.hasPlayableState());
            player.mediaPlayer = new IjkMediaPlayer();
            assertEquals(s.name(), startable.contains(s), player.canStart());
            // PLAYER_STOP counts as playable but not as startable.
            assertEquals(s.name(), startable.contains(s) || s == PLAYER_STOP, player.hasPlayableState());
            player.mediaPlayer = null;
        }
        File shot = new File(ctx.getCacheDir(), "none.jpg");
        // A player that never learned a video size refuses the capture and creates no file.
        assertFalse(player.saveSnapshot(shot.getPath()) || shot.exists());
    }
}
