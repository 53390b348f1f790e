package com.dalterex.app;

import android.widget.TextView;

import app.core.media.player.BasePlayer;

import com.dalterex.app.core.modules.camera.model.Device;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Not a test: starts the app in its host, Robolectric, against the camera stand-in on 127.0.0.1,
 * lets it work for a few seconds and prints what the screen, the live view and the connected Device
 * show.
 * Run: mvn -B test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void run() throws Exception {
        CameraHarness h = new CameraHarness();
        try {
            Device dev = h.startNvt();
            h.camera.pushNvt(0, null);
            h.camera.pushNvt(17, new JSONObject().put("status", 64));
            long end = System.currentTimeMillis() + 3000;
            CameraHarness.await(() -> System.currentTimeMillis() > end);
            System.out.println("=== screen ===\n"
                    + ((TextView) h.main.get().findViewById(R.id.main_status)).getText());
            BasePlayer live = h.main.get().livePlayer;
            System.out.println("=== live view ===\n" + live.getClass().getSimpleName() + " " + live.curStatus
                    + ", video " + live.videoWidth + "x" + live.videoHeight + " from " + dev.streamLiveUrl);
            System.out.println("=== device ===\nip " + dev.ipAddrStr + ", version " + dev.version
                    + ", live " + dev.streamLiveUrl + ", recording " + dev.recordInfo.isStarted
                    + ", battery " + dev.status.batteryCapactiy + "%, cards " + dev.params.sdcardLabels.length);
        } finally {
            h.stop();
        }
    }
}
