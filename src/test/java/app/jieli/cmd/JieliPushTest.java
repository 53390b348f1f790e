/*
 * Checks how a connected Jieli camera's pushed topics update the Device model, how
 * JieliCmdHandlerHelper applies single rules to a bare Device, which setting table each device
 * type gets, and how CompatDeviceRouter sets its flags from the app mode and the sp value.
 * Connected tests point cam at the harness's Jieli camera, call h.startJieli, then send topics
 * through push. Assertions run only after an await proves the last push took effect. Static state
 * changed inside a test, such as DeviceCapability.hideMenuTopic and the SDK app mode, is put back
 * by that test.
 */
package app.jieli.cmd;

import androidx.collection.ArrayMap;

import app.base.settings.table.SettingItem;
import app.camera.api.handler.NvtCameraTest;
import app.base.settings.table.SettingTable;
import app.camera.capability.DeviceCapability;
import app.device.settings.DeviceSettingTable;
import app.device.settings.SettingTableProvider;
import app.device.settings.StandardSettingTable;
import app.jieli.router.CameraProvider;
import app.jieli.router.CmdSender;
import app.jieli.router.CompatDeviceRouter;

import com.dalterex.app.CameraHarness;
import com.dalterex.app.core.AppMode;
import com.dalterex.app.core.modules.base.DalterexSDK;
import com.dalterex.app.core.modules.camera.model.Device;
import com.dalterex.app.core.modules.camera.model.DeviceParamInfo;
import com.dalterex.app.core.modules.camera.service.HeartbeatMgr;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import standin.JieliCamera;

import static com.dalterex.app.CameraHarness.await;
import static org.junit.Assert.*;

/**
 * Topics a Jieli camera pushes, the setting tables and the compat decision.
 */
@RunWith(RobolectricTestRunner.class)
public class JieliPushTest {
    /**
     * One harness per test instance, since JUnit builds a new instance for each test; it holds the
     * app service, the camera and the posted-message counts used by h.count and h.last.
     */
    private final CameraHarness h = new CameraHarness();
    /**
     * Assigned from h.camera.jieli by each connected test before any push; push dereferences it,
     * so handlingRules and settingTablesPerDeviceType never call push.
     */
    private JieliCamera cam;

    @After
    public void stop() {
        // Runs after every test, failed ones included, so the next test does not inherit a live
        // connection.
        h.stop();
    }

    /**
     * keyValues is read as alternating key and value, so an odd count throws
     * ArrayIndexOutOfBoundsException on the last key. For example, push("TF_CAP", "total", "32",
     * "left", "16") sends {total=32, left=16}, and LinkedHashMap keeps that order.
     */
    private void push(String topic, String... keyValues) {
        Map<String, String> params = new LinkedHashMap<>();
        for (int i = 0; i < keyValues.length; i += 2) {
            params.put(keyValues[i], keyValues[i + 1]);
        }
        cam.push(topic, params);
    }

    /**
     * Pairs keyValues the same way into an ArrayMap, the map type handleCommand is given here;
     * with no arguments it yields an empty map, which the EDOG_VOICE case uses.
     */
    private static ArrayMap<String, String> params(String... keyValues) {
        ArrayMap<String, String> params = new ArrayMap<>();
        for (int i = 0; i < keyValues.length; i += 2) {
            params.put(keyValues[i], keyValues[i + 1]);
        }
        return params;
    }

    @Test
    public void pushedTopicsUpdateTheDevice() throws Exception {
        cam = h.camera.jieli;
        Device dev = h.startJieli();
        DeviceParamInfo p = dev.params;
        // Waits for values the app asked for at connect, so a later push cannot be overwritten by
        // a late connect answer.
        await(() -> p.voiceMicrophone == 1 && p.sdFree > 0);
        assertEquals("subscribed values arrive", 1, p.recordFileDuration);
        // With DOUBLE_VIDEO in hideMenuTopic, its push below is dropped, which is why doubleCamRec
        // stays -1 at the check further down; the topic is removed again once the pushes are done.
        DeviceCapability.hideMenuTopic.add("DOUBLE_VIDEO");

        // A valid RMC sentence with status 'A' is followed by text that does not parse; gpsStatus
        // is still 1 afterwards and message 589831 is counted once, so the bad sentence changes
        // neither.
        push("VI_GPS_RTDATA", "info", NvtCameraTest.rmc("120000", 4807.038, 1131.000, 'A'));
        push("VI_GPS_RTDATA", "info", "not a sentence");
        push("KEEP_ALIVE_INTERVAL", "timeout", "11");
        push("SD_STATUS", "online", "0");
        // Level 3 becomes battery status 8, the same mapping handlingRules walks through level by
        // level.
        push("BAT_STATUS", "level", "3");
        // Sizes are shifted left by 20, so total 32 becomes 32L << 20 = 33554432 for sdCapacity
        // and left 16 becomes 16L << 20 for sdFree.
        push("TF_CAP", "total", "32", "left", "16");
        push("KEY_VOICE", "kvo", "0");
        push("VIDEO_DATE", "dat", "1");
        push("PHOTO_DATE", "dat", "0");
        push("LIGHT_FRE", "fre", "1");
        push("VIDEO_LOOP", "cyc", "3");
        push("DOUBLE_VIDEO", "two", "1");
        push("VIDEO_WDR", "wdr", "1");
        push("GRA_SEN", "gra", "3");
        push("VIDEO_PAR_CAR", "par", "1");
        // The 500 ms gap is stored as index 2 of the time-lapse options, not as the raw
        // milliseconds.
        push("LAPSE_REC", "gap", "500");
        push("PHOTO_QUALITY", "qua", "2");
        push("ANTI_TREMOR", "sok", "1");
        push("BOARD_VOICE", "bvo", "0");
        push("AUTO_SHUTDOWN", "aff", "2");
        push("SCREEN_PRO", "pro", "1");
        push("VIDEO_PAR_VSIX", "par", "2");
        push("MONITOR_TIME", "gaplen", "12");
        push("VOLTAGE_PRO", "vpr", "4");
        push("VIDEO_EDOG", "edog", "1");
        push("VIDEO_RDER", "rder", "1");
        push("VIDEO_SYNC", "statesync", "30");
        // The plain stream push sets the front video width, while the pull-stream push sets the
        // rear height (720).
        push("OPEN_RT_STREAM", "format", "1", "w", "1920", "h", "1080", "fps", "30");
        push("OPEN_PULL_RT_STREAM", "format", "1", "w", "1280", "h", "720", "fps", "25");
        // Status 1 gives camNumIndex 1 with options {"0", "1"}, as asserted below.
        push("PULL_VIDEO_STATUS", "status", "1");
        push("VIDEO_PARAM", "w", "1920", "h", "1080", "format", "2");
        push("PULL_VIDEO_PARAM", "w", "1280", "h", "720", "format", "1", "fps", "25", "rate", "8000");
        push("TIME_AXIS_PLAY");
        push("VIDEO_CTRL", "status", "0");
        // Pushes are handled asynchronously, so waiting for VIDEO_CTRL's stop is what makes the
        // state of every earlier push safe to assert.
        await(() -> !dev.recordInfo.isStarted);
        DeviceCapability.hideMenuTopic.remove("DOUBLE_VIDEO");

        assertEquals(1, dev.status.gpsStatus);
        assertEquals(1, h.count(589831));
        assertEquals(1, h.count(265729));
        assertEquals(5, HeartbeatMgr.MAIL_CHECK_PERIOD);
        assertEquals(2, dev.status.sdcardState);
        assertEquals(Boolean.FALSE, h.last(589832).param);
        assertEquals(8, dev.status.getBatteryStatus());
        assertEquals(32L << 20, dev.sdCapacity);
        assertEquals(16L << 20, p.sdFree);
        assertEquals(0, p.toneSwitch);
        assertEquals(1, p.videoOsd);
        assertEquals(0, p.photoOsd);
        assertEquals(1, p.antiFlicker);
        assertEquals(3, p.recordFileDuration);
        // WDR, parking and anti-shake are checked in one sum: with each at 1 it reads 1 + 1 + 1 -
        // 2 = 1.
        assertEquals(1, p.wdrSwitch + p.parkProtect + p.antiProtect - 2);
        assertEquals("hidden topic dropped", -1, p.doubleCamRec);
        assertEquals(3, p.gSensor);
        assertEquals("index of 500 ms", 2, p.timelapseRecFrameRate);
        assertEquals(2, p.captureQuality);
        assertEquals(0, p.startupVoiceSwitch);
        assertEquals(2, p.autoPowerOffDuration);
        assertEquals(1, p.autoScreenSaverDuration);
        assertEquals(2, p.parkingSensor);
        assertEquals(2, p.timelapseRecDuration);
        assertEquals(3, p.voltageIndex);
        assertEquals(1, p.edogSwitch);
        assertEquals(1, p.dmsSwitch);
        assertEquals(30, p.gpsSyncTime);
        assertEquals(1920, dev.capacity.videoWidth);
        assertEquals(720, dev.capacity.videoRearHeight);
        assertEquals(1, p.camNumIndex);
        assertArrayEquals(new String[]{"0", "1"}, p.camNumOptions);
        assertEquals(1, h.count(589833));
        // VIDEO_PARAM 1920x1080 selects the option object at index 1 itself, not a copy, and
        // writes the pushed format "2" into it.
        assertSame(p.videoGraphicQCOptions.get(1), p.videoGraphicQC);
        assertEquals("2", p.videoGraphicQC.format);
        assertEquals("25", p.videoRearGraphicQC.fps);
        assertEquals(2, h.count(524289));
    }

    @Test
    public void coverRoundsCycleOnlyWhenEnabled() throws Exception {
        cam = h.camera.jieli;
        h.startJieli();
        CameraProvider provider = CameraProvider.getInstance();
        CmdSender sender = (CmdSender) h.service().cmdSender;
        // The enabled flag is read for each round, so with it on, MULTI_COVER_FIGURE requests
        // repeat until at least three are seen.
        provider.cycleThumbEnabled = true;
        sender.requestCycleThumbnails();
        await(() -> Collections.frequency(cam.requests, "MULTI_COVER_FIGURE") >= 3);
        // After disabling, the first sleep lets a round already under way finish and the await
        // lets loading end. The count is then taken, and the second sleep checks that no further
        // round was started.
        provider.cycleThumbEnabled = false;
        Thread.sleep(300);
        await(() -> !provider.coverLoading);
        int rounds = Collections.frequency(cam.requests, "MULTI_COVER_FIGURE");
        Thread.sleep(300);
        assertEquals(rounds, Collections.frequency(cam.requests, "MULTI_COVER_FIGURE"));
        assertTrue("the timeout was cancelled at the start", provider.coverTimeout.isCancelled());
    }

    @Test
    public void handlingRules() {
        JieliCmdHandlerHelper helper = new JieliCmdHandlerHelper();
        Device dev = new Device();
        // batteryFor[level] is the expected status for each level: level 0 gives 3, level 3 gives
        // 8, level 4 gives 5.
        int[] batteryFor = {3, 2, 1, 8, 5};
        for (int level = 0; level < batteryFor.length; level++) {
            helper.handleCommand(dev, "BAT_STATUS", params("level", "" + level));
            assertEquals(batteryFor[level], dev.status.getBatteryStatus());
        }
        // Level 9 is outside the table, so the status stays 5, left over from level 4 in the loop.
        helper.handleCommand(dev, "BAT_STATUS", params("level", "9"));
        assertEquals("other levels keep the status", 5, dev.status.getBatteryStatus());

        // When evo is 0, edogSwitch is 0 even though edog is 1; with edog alone it takes edog's
        // value, and an empty map gives -1.
        helper.handleCommand(dev, "EDOG_VOICE", params("evo", "0", "edog", "1"));
        assertEquals(0, dev.params.edogSwitch);
        helper.handleCommand(dev, "EDOG_VOICE", params("edog", "1"));
        assertEquals(1, dev.params.edogSwitch);
        helper.handleCommand(dev, "EDOG_VOICE", params());
        assertEquals(-1, dev.params.edogSwitch);

        // With isOperating set, the VIDEO_CTRL start is ignored and isStarted stays false.
        dev.recordInfo.isOperating = true;
        helper.handleCommand(dev, "VIDEO_CTRL", params("status", "1"));
        assertFalse("ignored while operating", dev.recordInfo.isStarted);

        // A bare Device has no resolution options yet, so nothing can be matched and
        // videoGraphicQC stays null.
        helper.handleCommand(dev, "VIDEO_PARAM", params("w", "1920", "h", "1080"));
        assertNull("nothing to match without options", dev.params.videoGraphicQC);
        // initParams fills the option lists, including 13 exposure values, which the VIDEO_PARAM
        // matches below depend on.
        new DeviceCapability(dev).initParams(dev);
        assertEquals("a value for each exposure", 13, dev.params.movieExposureOptions.length);
        // 1920x720 matches no option and none was chosen, so the first option is taken.
        helper.handleCommand(dev, "VIDEO_PARAM", params("w", "1920", "h", "720", "format", "1"));
        assertSame("no match and nothing chosen: the first", dev.params.videoGraphicQCOptions.get(0), dev.params.videoGraphicQC);
        helper.handleCommand(dev, "VIDEO_PARAM", params("w", "1280", "h", "720", "format", "2"));
        DeviceParamInfo.RecordResolutionInfo hd = dev.params.videoGraphicQC;
        assertEquals(720, hd.height);
        // 1x1 matches nothing, so the earlier 720p choice stays, but the pushed format "3" is
        // still written into it.
        helper.handleCommand(dev, "VIDEO_PARAM", params("w", "1", "h", "1", "format", "3"));
        assertSame("no match keeps the choice", hd, dev.params.videoGraphicQC);
        assertEquals("3", hd.format);
        // With this sp value, a 1920x1080 push that would otherwise match leaves the chosen
        // resolution unchanged.
        dev.sp = "zh";
        helper.handleCommand(dev, "VIDEO_PARAM", params("w", "1920", "h", "1080", "format", "4"));
        assertSame("zh keeps its resolution", hd, dev.params.videoGraphicQC);

        // Status 0 clears the camera options and resets the index to 0.
        helper.handleCommand(dev, "PULL_VIDEO_STATUS", params("status", "0"));
        assertNull(dev.params.camNumOptions);
        assertEquals(0, dev.params.camNumIndex);
    }

    @Test
    public void settingTablesPerDeviceType() {
        // The provider caches one table per device type, so later option changes on the device do
        // not reach a table already handed out.
        SettingTableProvider provider = SettingTableProvider.getInstance();
        Device nvt = new Device();
        nvt.devType = Device.TYPE_NVT;
        SettingTable standard = provider.getTable(nvt);
        assertTrue(standard instanceof StandardSettingTable);
        // While autoPowerOffDurationOptions is null, item 3007 is left out; a table built after
        // the options are set includes it.
        assertFalse(standard.items.containsKey("3007"));
        assertEquals(15, standard.items.size());
        nvt.params.autoPowerOffDurationOptions = new String[]{"0", "1"};
        assertSame("same type, same table", standard, provider.getTable(nvt));
        assertTrue(new StandardSettingTable(nvt).items.containsKey("3007"));

        Device jieli = new Device();
        jieli.devType = Device.TYPE_JIELI;
        SettingTable device = provider.getTable(jieli);
        assertTrue(device instanceof DeviceSettingTable);
        // A Device with its default devType gets no table at all.
        assertNull("no table for another type", provider.getTable(new Device()));
        assertEquals(3, device.items.size());
        // By default option 1 of 0XD7B2 is HIGH; one sp value raises the item count from 3 to 8,
        // and another swaps in LOW and adds 0XD7DB.
        assertEquals("HIGH", device.items.get("0XD7B2").options[1]);
        jieli.sp = "GKUVISION";
        assertEquals(8, new DeviceSettingTable(jieli).items.size());
        jieli.sp = "FH";
        DeviceSettingTable fh = new DeviceSettingTable(jieli);
        assertEquals("LOW", fh.items.get("0XD7B2").options[1]);
        assertTrue(fh.items.containsKey("0XD7DB"));
        for (SettingItem item : fh.items.values()) {
            item.value = 2;
        }
        // reset puts every item's value back to -1, whatever value was set.
        fh.reset();
        for (SettingItem item : fh.items.values()) {
            assertEquals(-1, item.value);
        }
    }

    @Test
    public void compatDecisionPerAppModeAndSp() throws Exception {
        cam = h.camera.jieli;
        h.startJieli();
        // The router the harness built at connect already has legacyCmd set.
        assertTrue("helloxd", h.service().compatRouter.legacyCmd);
        Device dev = new Device();
        // appMode is static SDK state, so it is saved and restored in finally to keep other tests
        // on their usual mode even when an assertion fails.
        AppMode mode = DalterexSDK.appMode;
        try {
            DalterexSDK.appMode = AppMode.wolfbox;
            // In this mode a device with no sp is compat-enabled but not in legacy mode; setting
            // one sp then switches legacyCmd on.
            CompatDeviceRouter plain = CompatDeviceRouter.create(dev);
            assertTrue(plain.compatEnabled);
            assertFalse(plain.legacyMode);
            dev.sp = "zhizheng";
            assertTrue(CompatDeviceRouter.create(dev).legacyCmd);
            // The other mode turns on legacyMode without legacyCmd for the same sp, while the last
            // sp gets legacyCmd in either mode.
            DalterexSDK.appMode = AppMode.lingjing;
            CompatDeviceRouter lingjing = CompatDeviceRouter.create(dev);
            assertTrue(lingjing.legacyMode);
            assertFalse(lingjing.legacyCmd);
            dev.sp = "liante";
            assertTrue("LIANTE in any case", CompatDeviceRouter.create(dev).legacyCmd);
        } finally {
            DalterexSDK.appMode = mode;
        }
    }
}
