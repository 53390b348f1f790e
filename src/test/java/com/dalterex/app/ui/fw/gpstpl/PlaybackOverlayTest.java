package com.dalterex.app.ui.fw.gpstpl;

import android.view.View;

import app.lib.gps.data.model.tpl.entity.WidgetVisibility;

import com.dalterex.app.CameraHarness;
import com.dalterex.app.core.modules.album.model.RemoteVideo;
import com.dalterex.app.core.modules.album.service.RemoteResService;
import com.dalterex.app.core.modules.album.service.AlbumService;
import com.dalterex.app.core.modules.base.DalterexSDK;
import com.dalterex.app.ui.activity.PlaybackActivity;
import com.dalterex.app.ui.fw.gpstpl.widget.AbsGpsWidget;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.util.concurrent.TimeUnit;

import static com.dalterex.app.CameraHarness.await;
import static org.junit.Assert.*;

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
            h.service().deviceRouter.handleDeviceRemoteFileList(h.service().curConnectedDevice);
            RemoteResService files = DalterexSDK.getModule(AlbumService.class).remoteResService;
            RemoteVideo video = (RemoteVideo) files.normalFiles.get(0);
            files.tmpDownFileList.clear();
            files.tmpDownFileList.add(video);
            screen = Robolectric.buildActivity(PlaybackActivity.class).setup();
            DadaTplViewLayout overlay = screen.get().overlay;
            // the overlay refreshes on delayed messages: let the looper's clock run
            for (long end = System.currentTimeMillis() + 10000; overlay.gpsData == null
                    || overlay.widgetContainer.getVisibility() != View.VISIBLE; Thread.sleep(5)) {
                assertTrue("timed out", System.currentTimeMillis() < end);
                ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            }
            assertSame(screen.get().player, overlay.dataSource);
            assertEquals(8, overlay.gpsWidgets.size());
            assertEquals(12, overlay.gpsData.points.size());

            overlay.applyWidgetVisibility(new WidgetVisibility("gsensor", false));
            overlay.updateTpl(overlay.dataTpl);
            AbsGpsWidget gsensor = overlay.gpsWidgets.get(3);
            assertEquals("kept in the template across a rebuild", View.GONE, gsensor.getVisibility());

            Thread writer = new Thread(() -> overlay.writeWatermarks(0, 1000, 1f));
            writer.start();
            await(() -> !writer.isAlive());
            int frames = 0;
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
            screen.pause().stop().destroy();
            assertFalse("destroy removes the frames", new File(overlay.watermarkPath).exists());
            screen = null;
        } finally {
            if (screen != null) {
                screen.destroy();
            }
            h.stop();
        }
    }
}
