/*
 * Drives the whole app once against the harness camera and prints a report instead of asserting
 * anything. The camera property picks the Jieli or the NVT path, and each path seeds the camera
 * differently. The app is then left to run for about three seconds. After that the status text of
 * the main activity, its live player, the connected Device, the album module's camera file count
 * and the sport panel are read and printed. The harness is stopped in the finally block, so an
 * exception while reading still shuts it down.
 */
package com.dalterex.app;

import android.widget.TextView;

import app.core.media.player.BasePlayer;

import com.dalterex.app.core.modules.camera.model.Device;
import com.dalterex.app.ui.widget.sport.views.VerticalPanelView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Not a test: starts the app in its host, Robolectric, against the camera stand-in on 127.0.0.1,
 * lets it work for a few seconds and prints what the screen, the live view and the connected Device
 * show.
 * Run: mvn -B test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false [-Dcamera=jieli]
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void run() throws Exception {
        CameraHarness h = new CameraHarness();
        try {
            // Any value other than jieli, including no property at all, selects the NVT path.
            boolean jieli = "jieli".equals(System.getProperty("camera"));
            // Set before either start call, so it is already in place when the app connects; it is
            // set on the NVT path too.
            h.camera.jieli.previewMode = 1;
            Device dev = jieli ? h.startJieli() : h.startNvt();
            if (jieli) {
                // The video is added after connecting, so the file list is asked for again by hand
                // for the printed camera file count to include it.
                h.camera.jieli.addVideo("DCIM/1/VID_0001.MOV", "1", "20261216100000", 1797415200L, 60, 60);
                h.service().deviceRouter.handleDeviceRemoteFileList(dev);
            } else {
                // The NVT camera gets three queued notifications, each a code with an optional
                // JSON payload; the last one carries a GNRMC sentence in its gnrmc field.
                h.camera.pushNvt(0, null);
                h.camera.pushNvt(17, new JSONObject().put("status", 64));
                h.camera.pushNvt(14, new JSONObject().put("gnrmc",
                        "$GNRMC,120000.00,A,4807.0380,N,01131.0000,E,22.4,84.4,161226,,,A*4D"));
            }
            // Waiting on a clock condition gives the app three seconds of wall time to work before
            // anything is read.
            long end = System.currentTimeMillis() + 3000;
            CameraHarness.await(() -> System.currentTimeMillis() > end);
            System.out.println("=== screen ===\n"
                    + ((TextView) h.main.get().findViewById(R.id.main_status)).getText());
            BasePlayer live = h.main.get().livePlayer;
            System.out.println("=== live view ===\n" + live.getClass().getSimpleName() + " " + live.curStatus
                    + ", video " + live.videoWidth + "x" + live.videoHeight + " from " + dev.streamLiveUrl);
            System.out.println("=== device ===\nip " + dev.ipAddrStr + ", version " + dev.version
                    + ", live " + dev.streamLiveUrl + ", recording " + dev.recordInfo.isStarted
                    + ", battery " + dev.status.batteryCapactiy + "%, model " + dev.toModelInfo()
                    + ", camera files " + com.dalterex.app.core.modules.base.DalterexSDK.getModule(
                    com.dalterex.app.core.modules.album.service.AlbumService.class).remoteResService.normalFiles.size());
            // Only the NVT path pushes a GNRMC sentence, so only there does the speed text follow
            // a position report.
            VerticalPanelView panel = h.main.get().findViewById(R.id.sport_panel);
            System.out.println("=== sport panel ===\nshown " + panel.isShown() + ", speed " + panel.speedTitleText.getText());
        } finally {
            h.stop();
        }
    }
}
