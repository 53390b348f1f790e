package com.dalterex.app;

import android.content.Context;

import com.dalterex.app.core.fw.msg.CameraEBusMsg;
import com.dalterex.app.core.modules.base.DalterexSDK;
import com.dalterex.app.core.modules.camera.model.Device;
import com.dalterex.app.core.modules.camera.service.CameraService;
import com.dalterex.app.ui.activity.MainActivity;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import standin.CameraStandIn;

/**
 * Test helper: the camera stand-in on 127.0.0.1, the launcher activity pointed at it, and the
 * CameraEBusMsg notices posted meanwhile.
 */
public class CameraHarness {
    public final CameraStandIn camera = new CameraStandIn();
    public final List<CameraEBusMsg> posted = new CopyOnWriteArrayList<>();
    public ActivityController<MainActivity> main;

    @Subscribe
    public void onMsg(CameraEBusMsg msg) {
        posted.add(msg);
    }

    /** Starts the NVT stand-in and the launcher, and waits until the camera is connected. */
    public Device startNvt() throws Exception {
        camera.startNvt(0, 0);
        launch("nvt", camera.nvtHttpPort(), camera.nvtEventPort());
        await(() -> count(CameraService.MSG_CONNECTED) == 1 && camera.eventClientCount() == 1);
        return service().curConnectedDevice;
    }

    /** Starts the Jieli stand-in on a new media folder and the launcher; waits for both connected notices. */
    public Device startJieli() throws Exception {
        camera.jieli.start(java.nio.file.Files.createTempDirectory("jieli").toFile(), 0);
        launch("jieli", 0, camera.jieli.topicPort());
        await(() -> count(CameraService.MSG_CONNECTED) == 2);
        return service().curConnectedDevice;
    }

    private void launch(String family, int httpPort, int eventPort) {
        Context ctx = RuntimeEnvironment.getApplication();
        ctx.getSharedPreferences(MainActivity.PREFS, Context.MODE_PRIVATE).edit()
                .putString("family", family).putString("host", "127.0.0.1")
                .putInt("http_port", httpPort).putInt("event_port", eventPort).commit();
        EventBus.getDefault().register(this);
        main = Robolectric.buildActivity(MainActivity.class).setup();
    }

    public CameraService service() {
        return DalterexSDK.getModule(CameraService.class);
    }

    public int count(int msgId) {
        int n = 0;
        for (CameraEBusMsg m : posted) {
            n += m.msgId == msgId ? 1 : 0;
        }
        return n;
    }

    public CameraEBusMsg last(int msgId) {
        CameraEBusMsg found = null;
        for (CameraEBusMsg m : posted) {
            found = m.msgId == msgId ? m : found;
        }
        return found;
    }

    public void stop() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        if (main != null) {
            main.pause().stop().destroy();
            // a queued EventBus message dropped here would stall its main-thread poster for good
            ShadowLooper.idleMainLooper();
        }
        service().disconnect();
        camera.stop();
        // EventBus's main-thread poster stays marked busy if its queued message is dropped with the
        // looper at the end of a test, and then delivers nothing to MAIN subscribers in later tests.
        ShadowLooper.idleMainLooper();
    }

    /** Runs the main looper until the condition holds (at most 10 s). */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            ShadowLooper.idleMainLooper();
            Thread.sleep(5);
        }
        ShadowLooper.idleMainLooper();
    }
}
