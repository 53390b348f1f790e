/*
 * Robolectric tests that connect a camera through CameraHarness and then drive it three ways:
 * through CameraService.invoke, through the camera's pushed events and through the launcher's
 * buttons, reached via h.main. They check the Device model, the counts of posted codes and the
 * state the harness camera records. Calls to invoke are asserted right after they return, while
 * asynchronous effects are waited for with await. The rmc helper builds the GPS sentences used by
 * both the pushed-GPS test and the parser test.
 */
package app.camera.api.handler;

import android.widget.TextView;

import app.core.media.player.BasePlayer;
import app.gps.model.GpsData;
import app.gps.util.GpsValidator;

import com.dalterex.app.CameraHarness;
import com.dalterex.app.R;
import com.dalterex.app.ShadowLiveSurfaceView;
import com.dalterex.app.core.modules.base.DalterexSDK;
import com.dalterex.app.core.modules.camera.model.Device;
import com.dalterex.app.core.modules.camera.service.CameraService;
import com.dalterex.app.ui.activity.MainActivity;

import core.command.CommandResult;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import sdk.common.libs.config.DecoderConfig;

import static com.dalterex.app.CameraHarness.await;
import static com.dalterex.app.core.custom.api.AbsApi.*;
import static org.junit.Assert.*;

/**
 * The NVT camera jobs, run from the launcher activity against the camera stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class NvtCameraTest {
    /**
     * JUnit creates a new instance for each test, so each test gets its own harness, camera,
     * service and launcher.
     */
    private final CameraHarness h = new CameraHarness();
    /**
     * The connected Device returned by startNvt; tests read and sometimes write its status, params
     * and recordInfo directly.
     */
    private Device dev;
    private CameraService service;

    @Before
    public void connect() throws Exception {
        // isSupportCurPlayer is static and a player error sets it to 0. Resetting it before each
        // connect keeps one test's failure from moving later tests' live view to software
        // decoding.
        DecoderConfig.isSupportCurPlayer = 1;
        dev = h.startNvt();
        service = h.service();
    }

    @After
    public void stop() {
        // Runs after each test, whether it passed or failed.
        h.stop();
    }

    /**
     * Checks what the connect sequence alone fills in: version, battery, card state, live URLs,
     * the single connected post, update URLs, GPS status, record time and the camera options.
     */
    @Test
    public void connectAndRepliesFillTheDevice() throws Exception {
        assertEquals("NVT-STANDIN-1.0", dev.version);
        assertEquals(1, dev.status.getBatteryStatus());
        assertEquals(80, dev.status.batteryCapactiy);
        assertEquals(11, dev.status.sdcardState);
        assertEquals(h.camera.h264.url(), dev.streamLiveUrl);
        assertEquals("http://127.0.0.1:8192/photo", dev.photoLiveUrl);
        assertEquals(1, h.count(CameraService.MSG_CONNECTED));
        TextView screen = h.main.get().findViewById(R.id.main_status);
        // The status text is set asynchronously, so it is awaited, while the fields above are
        // already set when startNvt returns.
        await(() -> screen.getText().toString().contains("NVT-STANDIN-1.0"));
        assertEquals("http://127.0.0.1/firmware", dev.status.updateSourceUrl);
        assertEquals("http://127.0.0.1/upload", dev.updateUrlAction);
        assertEquals(-999, dev.status.gpsStatus);
        assertEquals(90000, dev.recordInfo.times);
        assertEquals(3, dev.params.camNumOptions.length);
        // the launcher starts the camera's preview and live stream
        await(() -> h.camera.previewAction + h.camera.live == 2);
    }

    @Test
    public void sdStatusIsDecodedFromItsNibbles() {
        // Each pair is the raw value the camera reports and the sdcardState it must become. For
        // example, 0x12 has high nibble 1 and low nibble 2 and must give 10, while 0x21 swaps them
        // and gives 9.
        int[][] rawToState = {{1, 0}, {0x10, 2}, {0x12, 10}, {0x11, 11}, {0x21, 9}, {0x13, 99}};
        for (int[] pair : rawToState) {
            h.camera.sdStatus = pair[0];
            service.invoke(DEV_SDCARD_STATUS_QUERY, null);
            assertEquals("raw " + pair[0], pair[1], dev.status.sdcardState);
        }
        // card state 1 with another protect value keeps the state
        h.camera.sdStatus = 0x31;
        service.invoke(DEV_SDCARD_STATUS_QUERY, null);
        // 99 is the state left by the table's last pair, 0x13, so this shows that 0x31 did not
        // overwrite it.
        assertEquals(99, dev.status.sdcardState);
    }

    /**
     * A battery reply changes the status only when the reply status is 0 and the battery feature
     * is on; otherwise the value 1 from connect stays.
     */
    @Test
    public void batteryRepliesNeedTheFeatureAndStatusZero() {
        h.camera.batteryStatus = 3;
        // Reply status 1 with the feature on: the camera's 3 is ignored.
        h.camera.batteryReplyStatus = 1;
        service.invoke(DEV_GET_BATTERY_STATUS, null);
        assertEquals(1, dev.status.getBatteryStatus());
        h.camera.batteryReplyStatus = 0;
        // Reply status 0 with the feature off is still ignored. The flag lives in the global
        // DalterexSDK config, so it is turned back on below.
        DalterexSDK.configMgr.config.features.battery = false;
        service.invoke(DEV_GET_BATTERY_STATUS, null);
        assertEquals(1, dev.status.getBatteryStatus());
        DalterexSDK.configMgr.config.features.battery = true;
        // Both conditions met: the camera's 3 is taken.
        service.invoke(DEV_GET_BATTERY_STATUS, null);
        assertEquals(3, dev.status.getBatteryStatus());
    }

    @Test
    public void pushedEventsUpdateTheDeviceAndPost() throws Exception {
        h.camera.pushNvt(0, null);
        // Push 0 marks recording as started and posts 589834 once.
        await(() -> dev.recordInfo.isStarted && h.count(589834) == 1);
        assertEquals(1, h.count(589834));
        // isOperating is set by hand so that the following push 1 finds an operation in progress.
        dev.recordInfo.isOperating = true;
        h.camera.pushNvt(1, null);
        h.camera.pushNvt(3, null);
        // Push 3 is awaited through voiceMicrophone and code 589830. The test relies on pushes
        // being handled in order, so push 1 has been handled by then.
        await(() -> dev.params.voiceMicrophone == 1 && h.count(589830) == 1);
        assertTrue("stop ignored while operating", dev.recordInfo.isStarted);
        // The last 589830 post carries Boolean.TRUE as its param.
        assertEquals(Boolean.TRUE, h.last(589830).param);

        h.camera.pushNvt(20, null);
        await(() -> dev.recordInfo.isSensorRecOn);
        // Two identical pushes of 16 come before push 17. Awaiting the capacity 55 from push 17
        // means both 16s were handled before their single 264453 post is counted.
        h.camera.pushNvt(16, new JSONObject().put("status", 2));
        h.camera.pushNvt(16, new JSONObject().put("status", 2));
        h.camera.pushNvt(17, new JSONObject().put("status", 55));
        await(() -> dev.status.batteryCapactiy == 55);
        assertEquals(2, dev.status.getBatteryStatus());
        assertEquals("a repeated state posts once", 1, h.count(264453));
        // Two pushes of 19 and a push of 13 post 264452 once and set the battery status to 4.
        // 264453 reaches 2, one more than after the repeated 16s.
        h.camera.pushNvt(19, null);
        h.camera.pushNvt(19, null);
        h.camera.pushNvt(13, null);
        await(() -> h.count(264452) == 1);
        assertEquals(4, dev.status.getBatteryStatus());
        assertEquals(2, h.count(264453));

        // curWorkMode 2 with isSwitchingMode set stands for a switch in progress, so push 22 must
        // leave the mode alone.
        service.curWorkMode = 2;
        service.isSwitchingMode = true;
        h.camera.pushNvt(22, null);
        // Push 4 is awaited through voiceMicrophone 0 to show that the push 22 before it has been
        // handled.
        h.camera.pushNvt(4, null);
        await(() -> dev.params.voiceMicrophone == 0);
        assertEquals("skipped while switching", 2, service.curWorkMode);
        service.isSwitchingMode = false;
        // streamLiveUrl is cleared so that awaiting it non-null proves push 22 set it again.
        dev.streamLiveUrl = null;
        h.camera.pushNvt(22, null);
        await(() -> service.curWorkMode == 0 && dev.streamLiveUrl != null);
        // With the switch over, push 22 sets mode 0, sets the stream URL to the root on port 8192,
        // and sets uiHistoryStatus to -1.
        assertEquals("http://127.0.0.1:8192", dev.streamLiveUrl);
        assertEquals(-1, dev.recordInfo.uiHistoryStatus);
    }

    /**
     * Each pushed RMC fix must pass the plausibility check against the stored fix before it is
     * stored and posted.
     */
    @Test
    public void pushedGpsSentencesPostStatusAndValidFixes() throws Exception {
        DeviceEventHandler events = service.eventHandler;
        // A plugin value of 0 must come back as gpsStatus -99.
        h.camera.gpsPlugin = 0;
        service.invoke(DEV_QUERY_GPS_PLUGIN_STATUS, null);
        assertEquals(-99, dev.status.gpsStatus);
        // 4807.038 is 48 degrees and 7.038 minutes: 48 + 7.038/60 = 48.1173, which the stored
        // fix's latitude must match.
        h.camera.pushNvt(14, new JSONObject().put("gnrmc", rmc("120000", 4807.038, 1131.000, 'A')));
        await(() -> events.lastGpsFix != null && h.count(265729) == 1);
        assertEquals(1, dev.status.gpsStatus);
        // The first valid fix posts 589831 and 265729 once each, does not post 265731, and sets
        // gpsStatus to 1.
        assertEquals(1, h.count(589831));
        assertEquals(0, h.count(265731));
        assertEquals(1, h.count(265729));
        GpsData first = events.lastGpsFix;
        assertEquals(48.1173, first.position.lat, 1e-4);

        // a jump of about 18 km in one second is not plausible: no fix posted, the old one kept
        h.camera.pushNvt(14, new JSONObject().put("gnrmc", rmc("120001", 4817.038, 1131.000, 'A')));
        // the plugin status, then a plausible fix: the status change is posted
        h.camera.pushNvt(15, new JSONObject().put("status", 1));
        // The await covers the plugin push; by then the sentence pushed before it has been
        // handled. That sentence was rejected: 4817.038 − 4807.038 is 10 minutes of latitude, 10 ×
        // 1.852 = 18.52 km in one second.
        await(() -> dev.status.gpsStatus == -999);
        assertSame(first, events.lastGpsFix);
        // 0.002 minutes of latitude, about 3.7 m, two seconds after the stored fix is plausible,
        // so it replaces that fix and 265729 reaches 2.
        h.camera.pushNvt(14, new JSONObject().put("gnrmc", rmc("120002", 4807.040, 1131.000, 'A')));
        await(() -> events.lastGpsFix != first && h.count(265729) == 2);
        // The status change since the plugin push is posted once as 265731, and gpsStatus returns
        // to 1.
        assertEquals(1, h.count(265731));
        assertEquals(2, h.count(265729));
        assertEquals(1, dev.status.gpsStatus);
    }

    /**
     * Clicks each launcher button and waits for its effect on the camera, the model or the screen.
     * It then checks how the live player reacts to going to the background, and how some invoke
     * results update the model.
     */
    @Test
    public void launcherButtonsSendTheirCommands() throws Exception {
        MainActivity main = h.main.get();
        TextView screen = main.findViewById(R.id.main_status);
        // The buttons are pressed only once the live player exists and has advanced past position
        // 0.
        await(() -> main.livePlayer != null && main.livePlayer.getCurrentPosition() > 0);
        main.findViewById(R.id.main_snapshot).performClick();
        await(() -> ShadowToast.getTextOfLatestToast() != null);
        // The toast must name the app's files directory as the snapshot's destination.
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Snapshot saved to " + main.getFilesDir()));
        main.findViewById(R.id.main_record).performClick();
        await(() -> screen.getText().toString().contains("Recording, 90 s"));
        assertTrue(h.camera.recording);
        main.findViewById(R.id.main_mode).performClick();
        // After the mode button, both the service and the camera must report work mode 1.
        await(() -> service.curWorkMode == 1 && h.camera.workMode == 1);
        // The current player is kept so that the camera switch can be shown to replace it.
        BasePlayer old = main.livePlayer;
        main.findViewById(R.id.main_switch_camera).performClick();
        await(() -> dev.params.camNumIndex == 1 && main.livePlayer != old);
        assertEquals(1, h.camera.switchedCamera);
        // sent to the background, the preview stops; shown again, the ended live view plays again
        h.main.pause().stop();
        await(() -> h.camera.previewAction == 0);
        // The surface of the player that the switch replaced is destroyed and created again
        // through its shadow holder before the activity returns to the front.
        ShadowLiveSurfaceView.Holder surface = ShadowLiveSurfaceView.holderOf(old.surfaceView);
        surface.destroy();
        surface.create();
        // The player at this point is kept so the await below can require a new one after resume.
        BasePlayer ended = main.livePlayer;
        h.main.start().resume();
        // Back in front, the preview action reads 1 and a new player is playing.
        await(() -> h.camera.previewAction == 1 && main.livePlayer != ended && main.livePlayer.isPlaying());

        assertEquals("the camera status of a set becomes errCode", -1,
                service.invoke(Media_Video_SetRecordStatus, "x").errCode);
        h.camera.recording = false;
        // The record-status query copies the camera's recording flag, now false, into
        // recordInfo.isStarted.
        service.invoke(Media_Video_GetRecordStatus, null);
        assertFalse(dev.recordInfo.isStarted);
        // A one-element list is planted first so the cam-count query can be shown not to replace
        // it, though the camera reported three options at connect.
        dev.params.camNumOptions = new String[]{"0"};
        service.invoke(Media_Get_CamCount, null);
        assertEquals("existing options are kept", 1, dev.params.camNumOptions.length);
    }

    @Test
    public void storageAndWifiCommands() throws Exception {
        // the card list read at connect: sorted by index, relabelled, used space, type from index
        assertEquals(2, dev.params.storageList.size());
        // The camera's card indices arrive as the options "1" and "2", with the labels TF Card and
        // EMMC.
        assertArrayEquals(new String[]{"1", "2"}, dev.params.sdcardOptions);
        assertArrayEquals(new String[]{"TF Card", "EMMC"}, dev.params.sdcardLabels);
        assertEquals(20000, dev.params.storageList.get(0).sdUsed);
        assertEquals("2", dev.params.storageList.get(1).type);
        assertEquals(0, dev.status.emmcState);

        // Formatting card 1 sets the third field of entry 1 in the camera's cards to 32000. The
        // re-listing at the end then reads sdUsed 0 for the first storage entry.
        service.invoke(Manage_Sdcard_Format, "1");
        assertEquals("32000", h.camera.cards.get(1)[2]);
        service.invoke(Manage_Sdcard_Select, "2");
        service.invoke(Manage_Sdcard_SetDefault, "2");
        // Both calls pass "2", so the sum of 4 is 2 + 2.
        assertEquals(4, h.camera.selectedCard + h.camera.defaultCard);
        // The Wi-Fi name and password are passed as JSON objects with the keys username and
        // password, and must reach the camera unchanged.
        service.invoke(Manage_Wifi_Name, new JSONObject().put("username", "CAR"));
        service.invoke(Manage_Wifi_Password, new JSONObject().put("password", "secret99"));
        assertEquals("CAR", h.camera.wifiName);
        assertEquals("secret99", h.camera.wifiPassword);
        service.invoke(Manage_Sdcard_List, null);
        assertEquals(0, dev.params.storageList.get(0).sdUsed);
    }

    /**
     * Even with the camera's version now "2.0", replies that are plain text, empty or missing must
     * leave Device.version and the storage list as connect set them.
     */
    @Test
    public void nonXmlFailedOrEmptyRepliesLeaveTheModel() {
        h.camera.version = "2.0";
        // A body that does not start with '<' comes back as a plain CommandResult, which the test
        // expects to report success.
        h.camera.rawReply = "OK";
        CommandResult plain = service.invoke(DEV_GET_VERSION, null);
        assertTrue(plain.isSuccess());
        // An empty body yields an XML result without a document, for both the version query and
        // the card list.
        h.camera.rawReply = "";
        service.invoke(DEV_GET_VERSION, null);
        service.invoke(Manage_Sdcard_List, null);
        h.camera.rawReply = null;
        h.camera.stop();
        // With the camera stopped the connection fails, and -1 is what SettingApi.send returns for
        // an IOException.
        assertEquals(-1, service.invoke(DEV_GET_VERSION, null).errCode);
        assertEquals("NVT-STANDIN-1.0", dev.version);
        assertEquals(2, dev.params.storageList.size());
    }

    /**
     * Parses RMC sentences directly and checks the validator without involving the camera.
     */
    @Test
    public void gpsParsingAndPlausibility() {
        GpsData fix = new GpsData(rmc("120000", 4807.038, 1131.000, 'A'), null);
        assertTrue(GpsValidator.isValidFix(fix));
        assertEquals(48.1173, fix.position.lat, 1e-4);
        // 1131.000 is 11 degrees 31 minutes: 11 + 31/60 = 11.5167.
        assertEquals(11.5167, fix.position.lon, 1e-4);
        // The sentence's speed field, 22.4, is in knots; multiplied by 1.852 it gives 41.4848
        // km/h.
        assertEquals(22.4 * 1.852, fix.speed, 1e-3);

        String bad = rmc("120000", 4807.038, 1131.000, 'A');
        // Replacing the last checksum digit with 0 must make parsing fail.
        assertFalse("checksum", new GpsData(bad.substring(0, bad.length() - 1) + "0", null).isParsed());
        GpsData voidFix = new GpsData(rmc("120000", 4807.038, 1131.000, 'V'), null);
        assertTrue(voidFix.isParsed());
        // Status V parses but does not count as a valid fix.
        assertFalse(voidFix.isValid());
        // A position of 0/0 is rejected by the validator.
        assertFalse(GpsValidator.isValidFix(new GpsData(rmc("120000", 0, 0, 'A'), null)));
        // The new fix is stamped 11:59:59 against a previous fix at 12:00:00, one second earlier.
        assertFalse("time backwards", GpsValidator.isValidFix(new GpsData(rmc("115959", 4807.038, 1131.000, 'A'), fix)));
        // 0.062 minutes north, about 115 m, in 10 s is accepted, and stepTime is that 10 s gap in
        // milliseconds.
        GpsData next = new GpsData(rmc("120010", 4807.100, 1131.000, 'A'), fix);
        assertTrue(GpsValidator.isValidFix(next));
        assertEquals(10000, next.stepTime);
    }

    /** An RMC sentence of 2026-12-16 at hhmmss, ddmm.mmm north and dddmm.mmm east, with its checksum. */
    public static String rmc(String hhmmss, double lat, double lon, char status) {
        // %09.4f pads the latitude to ddmm.mmmm (4807.038 becomes 4807.0380) and %010.4f gives the
        // longitude three degree digits (1131.000 becomes 01131.0000). Locale.ROOT keeps the
        // decimal separator a dot.
        String body = String.format(java.util.Locale.ROOT, "GNRMC,%s.00,%c,%09.4f,N,%010.4f,E,22.4,84.4,161226,,,A",
                hhmmss, status, lat, lon);
        // The NMEA checksum is the XOR of every character between '$' and '*', which is exactly
        // body.
        int sum = 0;
        for (char c : body.toCharArray()) {
            sum ^= c;
        }
        // %02X writes the checksum as two upper-case hex digits after '*'.
        return String.format("$%s*%02X", body, sum);
    }
}
