/*
 * Plays a camera video with its GPS track on the playback screen. It checks that the overlay
 * follows the player and keeps a hidden widget across a template rebuild. It also checks that the
 * overlay writes watermark frames to a file and ends its export on a write error. Finally the
 * screen takes a new template and hands the video to the download screen. The video and its track
 * text are written into the camera's folder before the file list is fetched. run advances the
 * looper's clock for the overlay's delayed refreshes, while await covers conditions met on other
 * threads.
 */
package com.dalterex.app.ui.fw.gpstpl;

import android.view.View;

import app.core.media.player.PlayerStatus.PlayerState;
import app.lib.gps.data.model.tpl.TplManager;
import app.lib.gps.data.model.tpl.entity.DataTpl;
import app.lib.gps.data.model.tpl.entity.WidgetVisibility;

import com.dalterex.app.CameraHarness;
import com.dalterex.app.R;
import com.dalterex.app.core.modules.album.model.RemoteVideo;
import com.dalterex.app.core.modules.album.service.RemoteResService;
import com.dalterex.app.core.modules.album.service.AlbumService;
import com.dalterex.app.core.modules.base.DalterexSDK;
import com.dalterex.app.ui.activity.FileDownloadActivity;
import com.dalterex.app.ui.activity.PlaybackActivity;
import com.dalterex.app.ui.fw.gpstpl.widget.AbsGpsWidget;
import com.dalterex.app.ui.fw.gpstpl.widget.SpeedWidget;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import standin.H264Stream;

import static com.dalterex.app.CameraHarness.await;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * The playback screen: a camera video with its track drawn over it by the default template.
 */
@RunWith(RobolectricTestRunner.class)
public class PlaybackOverlayTest {
    @Test
    public void overlayFollowsThePlayerAndWritesWatermarks() throws Exception {
        CameraHarness h = new CameraHarness();
        ActivityController<PlaybackActivity> screen = null;
        try {
            h.startJieli();
            h.camera.jieli.addVideo("DCIM/1/RACE.MOV", "1", "20261216100000", 1797415200L, 12, 12);
            // ten seconds of video, so that playback passes the next fix whenever the track arrives
            ByteArrayOutputStream video10s = new ByteArrayOutputStream();
            // Ten seconds of frames at H264Stream.FPS a second, each taken in order from one
            // 320x180 stream.
            H264Stream stream = new H264Stream(320, 180);
            for (int i = 0; i < 10 * H264Stream.FPS; i++) {
                video10s.write(stream.frame(i));
            }
            // The encoded frames replace the content of the MOV file on the camera.
            Files.write(new File(h.camera.jieli.root, "DCIM/1/RACE.MOV").toPath(), video10s.toByteArray());
            // the receiver had no fix yet: the text begins with a sentence without a position
            File gps = new File(h.camera.jieli.root, "DCIM/1/RACE.txt");
            // The existing track text is read first and kept after the new first line.
            Files.write(gps.toPath(), ("$GNRMC,095959.00,V,,,,,,,161226,,,N\n" + new String(Files.readAllBytes(gps.toPath()))).getBytes());
            // The file list is fetched again now that both files are complete, so the service
            // picks up this video.
            h.service().deviceRouter.handleDeviceRemoteFileList(h.service().curConnectedDevice);
            RemoteResService files = DalterexSDK.getModule(AlbumService.class).remoteResService;
            RemoteVideo video = (RemoteVideo) files.normalFiles.get(0);
            // The playback screen is built without extras and plays the video from
            // tmpDownFileList, so that list is set to this one video.
            files.tmpDownFileList.clear();
            files.tmpDownFileList.add(video);
            screen = Robolectric.buildActivity(PlaybackActivity.class).setup();
            PlaybackActivity a = screen.get();
            DadaTplViewLayout overlay = a.overlay;
            await(a.player::isPlaying);
            View tap = a.findViewById(R.id.playback_video);
            // One tap pauses and the next resumes, and both change curStatus before performClick
            // returns.
            tap.performClick();
            assertEquals(PlayerState.PLAYER_PAUSE, a.player.curStatus);
            tap.performClick();
            assertTrue(a.player.isPlaying());
            // The overlay gets its trackPlayer and shows its widgets only through delayed
            // messages, so the looper's clock is run until both hold.
            run(() -> overlay.trackPlayer != null && overlay.widgetContainer.getVisibility() == View.VISIBLE);
            assertEquals(View.VISIBLE, overlay.getVisibility());
            SpeedWidget speed = (SpeedWidget) overlay.gpsWidgets.get(0);
            // The speed widget is first in the list; its value must change as playback moves along
            // the track.
            float first = speed.speed;
            run(() -> speed.speed != first);
            assertSame(a.player, overlay.dataSource);
            assertEquals(8, overlay.gpsWidgets.size());
            assertEquals(13, overlay.trackPlayer.points.size());

            // The widget at index 3 is hidden and the same template is rebuilt; the widget must
            // come back GONE because the template keeps that state.
            overlay.applyWidgetVisibility(new WidgetVisibility("gsensor", false));
            overlay.updateTpl(overlay.dataTpl);
            AbsGpsWidget gsensor = overlay.gpsWidgets.get(3);
            assertEquals("kept in the template across a rebuild", View.GONE, gsensor.getVisibility());

            // writeWatermarks blocks until the export is done, so it runs on its own thread.
            Thread writer = new Thread(() -> overlay.writeWatermarks(0, 1000, 1f));
            writer.start();
            await(() -> !writer.isAlive());
            int frames = 0;
            // The file is a run of records, each a 4-byte big-endian length and then that many PNG
            // bytes; 0x89 is the first byte of the PNG signature.
            try (DataInputStream in = new DataInputStream(new FileInputStream(overlay.watermarkPath))) {
                while (in.available() > 0) {
                    byte[] png = new byte[in.readInt()];
                    in.readFully(png);
                    assertEquals((byte) 0x89, png[0]);
                    frames++;
                }
            }
            assertEquals("every 150 ms of the race, both ends included", 7, frames);
            assertNotNull(overlay.getWatermarkBitmap(0));
            assertNotSame("read on in order", overlay.getWatermarkBitmap(0), overlay.getWatermarkBitmap(150));
            // a full disk ends the export
            Thread full = new Thread(() -> overlay.writeWatermarks(0, 1000, 1f));
            full.start();
            // Waits until the writer is under way, so the output stream can be swapped in the
            // middle of the export.
            while (!overlay.writing) {
                Thread.sleep(5);
            }
            // A buffer of size 1 sends the first byte straight to the throwing stream, so the
            // IOException ends the export and lets the thread finish.
            overlay.outputStream = new BufferedOutputStream(new OutputStream() {
                @Override
                public void write(int b) throws IOException {
                    throw new IOException("disk full");
                }
            }, 1);
            await(() -> !full.isAlive());

            // A default template cut down to its first widget, set with the screen's track and
            // player, must rebuild the overlay with one widget.
            DataTpl speedOnly = TplManager.getInstance().createDefault();
            speedOnly.widgets.subList(1, speedOnly.widgets.size()).clear();
            overlay.setDataTpl(speedOnly, a.track, a.player);
            assertEquals("the new template's widgets", 1, overlay.gpsWidgets.size());
            // The list is cleared first, so the check sees only what the download button adds: the
            // playing video.
            files.tmpDownFileList.clear();
            a.findViewById(R.id.playback_download).performClick();
            assertEquals(FileDownloadActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
            assertEquals(List.of(video), files.tmpDownFileList);
            screen.pause().stop().destroy();
            // Destroying the screen deletes the watermark file; screen is then set to null so the
            // finally block does not destroy it again.
            assertFalse("destroy removes the frames", new File(overlay.watermarkPath).exists());
            screen = null;
        } finally {
            if (screen != null) {
                screen.destroy();
            }
            h.stop();
        }
    }

    /** The overlay refreshes on delayed messages: runs the looper's clock until the condition holds. */
    private static void run(BooleanSupplier until) throws InterruptedException {
        // Each round checks the condition, then advances the main looper by 50 ms and sleeps 5 ms
        // of real time; after 10 s of wall time it fails.
        for (long end = System.currentTimeMillis() + 10000; !until.getAsBoolean(); Thread.sleep(5)) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
        }
    }
}
