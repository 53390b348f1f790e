/*
 * Drives JieLiDeviceRouter against the harness's Jieli camera after a full connect: handshake and
 * base info, recording and settings at connect, reading the remote file indexes, downloads,
 * commands and URLs, the launcher buttons, handshake failures and capability choice per variant.
 * Before each test the camera connects, the service's router is taken, and this object registers
 * on the default EventBus. Album messages then land in albumMsgs. Remote files added to cam are
 * only seen after handleDeviceRemoteFileList rebuilds the RemoteResService lists. The After method
 * unregisters before stopping the harness.
 */
package app.jieli.router;

import android.widget.TextView;

import app.camera.capability.DeviceCapability;
import app.camera.capability.variant.M1ProA88Capability;
import app.camera.capability.variant.Resolution1440PCapability;
import app.camera.capability.variant.Resolution2KCapability;
import app.live.player.SoftLivePlayer;

import com.dalterex.app.CameraHarness;
import com.dalterex.app.R;
import com.dalterex.app.core.fw.msg.AlbumEBusMsg;
import com.dalterex.app.core.modules.album.model.RemoteFile;
import com.dalterex.app.core.modules.album.model.RemoteImage;
import com.dalterex.app.core.modules.album.model.RemoteVideo;
import com.dalterex.app.core.modules.album.model.VTrack;
import com.dalterex.app.core.modules.album.service.AlbumService;
import com.dalterex.app.core.modules.album.service.RemoteResService;
import com.dalterex.app.core.modules.base.DalterexSDK;
import com.dalterex.app.core.modules.base.service.StorageMgr;
import com.dalterex.app.core.modules.camera.model.Device;
import com.dalterex.app.core.modules.camera.service.CameraService;
import com.dalterex.app.ui.activity.MainActivity;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import sdk.common.libs.config.DecoderConfig;
import sdk.kit.common.base.util.FileUtil;
import sdk.kit.common.net.model.UrlInfo;
import standin.JieliCamera;

import static com.dalterex.app.CameraHarness.await;
import static org.junit.Assert.*;

/**
 * The Jieli router jobs, run from the launcher activity against the camera stand-in as a Jieli camera.
 */
@RunWith(RobolectricTestRunner.class)
public class JieliRouterTest {
    private final CameraHarness h = new CameraHarness();
    /**
     * Album messages may be posted from worker threads, so a CopyOnWriteArrayList keeps adds and
     * test reads from clashing.
     */
    private final List<AlbumEBusMsg> albumMsgs = new CopyOnWriteArrayList<>();
    private JieliCamera cam;
    private Device dev;
    private JieLiDeviceRouter router;

    /**
     * Uses the default POSTING mode, so it runs on the poster's thread and appends to albumMsgs.
     */
    @Subscribe
    public void onAlbum(AlbumEBusMsg msg) {
        albumMsgs.add(msg);
    }

    @Before
    public void connect() throws Exception {
        cam = h.camera.jieli;
        dev = h.startJieli();
        router = (JieLiDeviceRouter) h.service().deviceRouter;
        // Registering after connect means only album messages from the test body are collected.
        EventBus.getDefault().register(this);
    }

    @After
    public void stop() {
        // EventBus.getDefault is process-wide, so leaving this test registered would let it
        // receive the next test's messages.
        EventBus.getDefault().unregister(this);
        h.stop();
    }

    @Test
    public void connectHandshakesAndLoadsTheBaseInfo() {
        // The handshake must be the very first request of the connection.
        assertTrue(cam.requests.indexOf("APP_HANDSHAKE") == 0);
        assertEquals(0, dev.uCode);
        assertEquals("JL-STANDIN-0001", dev.devUuid);
        assertEquals("V6", dev.getModel());
        assertTrue(dev.isMultiCam());
        // The date sent to the camera is 14 characters, the length of a yyyyMMddHHmmss value.
        assertEquals(14, cam.date.length());
        assertEquals(0, dev.params.camNumIndex);
        assertEquals(0, dev.params.camNumHistoryIndex);
        // The router's cameraMap is the capability's featureMap object itself, so changes to one
        // are seen through the other.
        assertSame(CameraRegistry.getCamera(dev).featureMap, router.deviceCmd.cameraMap);
    }

    @Test
    public void afterConnectRecordingStartsAndSettingsLoad() throws Exception {
        assertTrue(cam.recording);
        assertTrue(dev.recordInfo.isStarted);
        assertEquals(2, h.count(CameraService.MSG_CONNECTED));
        // The last access time is stored in the device_logins preferences under the device uuid.
        assertEquals(dev.lastAccessDate, RuntimeEnvironment.getApplication()
                .getSharedPreferences("device_logins", 0).getLong(dev.devUuid, 0));
        DeviceCapability cap = CameraRegistry.getCamera(dev);
        assertTrue(cap instanceof Resolution2KCapability);
        // VOLTAGE_PRO is treated as the last topic asked; once it appears, the final
        // topicList.size() requests must equal topicList in the same order.
        await(() -> cam.requests.contains("VOLTAGE_PRO"));
        List<String> asked = cam.requests.subList(cam.requests.size() - cap.topicList.size(), cam.requests.size());
        assertEquals(cap.topicList, asked);
        assertArrayEquals(new String[]{"2K", "1080P", "720P"}, dev.params.videoGraphicQCLabels);
        assertArrayEquals(new String[]{"11.8V", "12V", "12.2V", "12.5V"}, dev.params.voltageLabels);
        await(() -> dev.params.captureResolution == -1);
        assertEquals("VIDEO_INV", cap.featureMap.get("VIDEO_INV").topic);
    }

    @Test
    public void remoteFileListIsReadFromBothIndexes() throws Exception {
        // A's e value is far from its name time, so it is not sorted as the newest; B, the later
        // of the two folder-1 videos by name time, comes first.
        cam.addVideo("DCIM/1/A.MOV", "1", "20261216100000", 1797415200L + 999999, 60, 0);
        cam.addVideo("DCIM/1/B.MOV", "1", "20261216110000", 1797418800L, 60, 0);
        cam.addVideo("DCIM/2/C.MOV", "2", "20261216120000", 1797422400L, 30, 0);
        cam.addPhoto("DCIM/3/D.JPG", "20261216130000", 1797426000L);
        cam.addVideo("DCIM/R/E.MOV", "3", "20261216140000", 1797429600L, 60, 0);
        router.handleDeviceRemoteFileList(dev);
        RemoteResService files = DalterexSDK.getModule(AlbumService.class).remoteResService;
        assertEquals(2, files.normalFiles.size());
        RemoteVideo newest = (RemoteVideo) files.normalFiles.get(0);
        assertEquals("F1C_20261216110000.MOV", newest.name);
        assertEquals("/DCIM/1/B.MOV", newest.remoteUrl);
        // endTime is e plus the 60 s duration.
        assertEquals(1797418800L + 60, newest.endTime);
        assertEquals(1, newest.postion);
        // Folder 2 goes to emergencyFiles with makeType 1, the photo goes to lapseFiles, and
        // folder R goes to rearFiles at position 2.
        assertEquals(1, ((RemoteVideo) files.emergencyFiles.get(0)).makeType);
        assertTrue(files.lapseFiles.get(0) instanceof RemoteImage);
        assertEquals("R0C_20261216140000.MOV", files.rearFiles.get(0).name);
        assertEquals(2, files.rearFiles.get(0).postion);

        // a stale cached index is deleted before a download that fails
        cam.frontIndexPath = "index/none.txt";
        File stale = new File(StorageMgr.TEMP_CACHE_FILE_PATH + FileUtil.hashName("http://127.0.0.1:8080/index/none.txt"));
        Files.write(stale.toPath(), "{\"file_list\":[{\"f\":\"X.MOV\"}]}".getBytes());
        router.handleDeviceRemoteFileList(dev);
        assertFalse(stale.exists());
        assertEquals(0, files.normalFiles.size());
        assertEquals(1, files.rearFiles.size());
    }

    @Test
    public void indexTimesFollowTheRealTimeRule() throws Exception {
        // Seconds for the name time, parsed in the default zone just as the index times are
        // compared.
        long t10 = new java.text.SimpleDateFormat("yyyyMMddHHmmss").parse("20261216100000").getTime() / 1000;
        cam.addVideo("DCIM/1/A.MOV", "1", "20261216100000", t10 + 3600, 60, 0);
        cam.addVideo("DCIM/1/B.MOV", "1", "20261216100100", t10 + 60 + 3599, 60, 0);
        cam.addVideo("DCIM/1/C.MOV", "1", "20261216100200", t10 + 99999, 60, 0);
        router.handleDeviceRemoteFileList(dev);
        List<RemoteFile> normal = DalterexSDK.getModule(AlbumService.class).remoteResService.normalFiles;
        // A is 3600 s off its name time, so the name time t10 is used: t10 * 1000 ms.
        assertEquals("3600 s off: t is taken", t10 * 1000, normal.get(2).createTime);
        // B is 3599 s off, within the limit, so its e value is kept: (t10 + 3659) * 1000.
        assertEquals("3599 s off: e is kept", (t10 + 60 + 3599) * 1000, normal.get(1).createTime);
        // C is 99999 s off, but it follows a matched entry, so its e value is still used.
        assertEquals("after a match e is kept", (t10 + 99999) * 1000, normal.get(0).createTime);
    }

    @Test
    public void downloadsThumbnailImageVideoAndTrack() throws Exception {
        cam.addPhoto("DCIM/3/D.JPG", "20261216130000", 1797426000L);
        cam.addVideo("DCIM/1/B.MOV", "1", "20261216110000", 1797418800L, 60, 5);
        cam.addVideo("DCIM/1/X.MOV", "1", "20261216120000", 1797422400L, 60, 0);
        Files.write(new File(cam.root, "DCIM/1/X.txt").toPath(), "no gps".getBytes());
        router.handleDeviceRemoteFileList(dev);
        RemoteResService files = DalterexSDK.getModule(AlbumService.class).remoteResService;
        RemoteFile photo = files.lapseFiles.get(0);
        // A thumbnail download records the file as the provider's pendingFile.
        assertTrue(router.downloadFileThumbnail(dev, photo));
        assertSame(photo, CameraProvider.getInstance().pendingFile);
        assertTrue(new File(photo.getThumbnailLocalPath()).length() > 0);

        router.downloadImage(dev, photo, null);
        assertTrue(new File(photo.getDownloadDestPath()).length() > 0);
        assertNull("downloaded, not copied", photo.localFile);
        // Called for its side effect of filling thumbnailBigLocalPath, which must be set before
        // the big thumbnail is written to it.
        photo.isThumbnailBigExists();
        Files.write(new File(photo.thumbnailBigLocalPath).toPath(), "big".getBytes());
        // initDevceBaseInfo re-reads the camera's settings so the router learns to delete after
        // download. The next download then copies the existing big thumbnail instead of fetching,
        // sets downStatus 4 and localFile, and removes the photo, leaving 2 camera files.
        cam.deleteAfterDownload = true;
        router.initDevceBaseInfo(dev);
        router.downloadImage(dev, photo, null);
        assertEquals("big", new String(Files.readAllBytes(new File(photo.getDownloadDestPath()).toPath())));
        assertEquals(4, photo.downStatus);
        assertEquals(photo.getDownloadDestPath(), photo.localFile.getLocalUrl());
        assertEquals("removed from the camera", 2, cam.files.size());

        RemoteVideo video = (RemoteVideo) files.normalFiles.get(1);
        // The video downloads through a _tmp.mp4 file that is gone once the download succeeds.
        router.downloadVideo(dev, video, null);
        assertTrue(new File(video.getDownloadDestPath()).isFile());
        assertFalse(new File(video.getDownloadDestPath() + "_tmp.mp4").exists());

        VTrack track = new VTrack(video);
        // B has a track, so downloadTrack succeeds and posts an album message carrying the same
        // VTrack.
        assertTrue(router.downloadTrack(dev, video, track));
        assertSame(track, albumMsgs.get(0).param);
        // normalFiles[0] is X, whose text file holds no GPS data, so the download fails and the
        // invalid text is deleted.
        VTrack none = new VTrack((RemoteVideo) files.normalFiles.get(0));
        assertFalse(router.downloadTrack(dev, (RemoteVideo) files.normalFiles.get(0), none));
        assertFalse("an invalid text is deleted", none.exist());
    }

    @Test
    public void commandsAndUrls() throws Exception {
        cam.addPhoto("DCIM/3/D.JPG", "20261216130000", 1797426000L);
        router.handleDeviceRemoteFileList(dev);
        RemoteFile photo = DalterexSDK.getModule(AlbumService.class).remoteResService.lapseFiles.get(0);
        UrlInfo url = new UrlInfo();
        url.protocol = "http";
        url.host = "127.0.0.1";
        // The playback URL is the given protocol and host, port 8080, then the remote path.
        assertEquals("http://127.0.0.1:8080/DCIM/3/D.JPG", router.getPlayBackFileUrl(url, photo));
        assertTrue(router.deleteRemoteFile(dev, photo));
        // The first delete removed the file, so a second delete of it fails.
        assertFalse(router.deleteRemoteFile(dev, photo));

        assertEquals("rtsp://127.0.0.1:554/264_pcm_rt/XXX.hd", router.queryPreviewUrl(dev));
        // Preview settings are read by initDevceBaseInfo, so each change is followed by that call:
        // a camNumIndex of 1 selects the rear rtsp path with the fhd suffix, and previewMode 1
        // switches to a tcp URL.
        cam.previewResolution = 2;
        dev.params.camNumIndex = 1;
        router.initDevceBaseInfo(dev);
        assertEquals("rtsp://127.0.0.1:554/264_pcm_rt/rear.fhd", router.queryPreviewUrl(dev));
        cam.previewMode = 1;
        router.initDevceBaseInfo(dev);
        assertEquals("tcp://127.0.0.1:6789", router.queryPreviewUrl(dev));

        // Entering settings stops recording on the camera; leaving restarts it and sets isStarted.
        assertTrue(router.intoSettingUi(dev, true).isSuccess());
        assertTrue(cam.inSettings);
        assertFalse(cam.recording);
        cam.recording = true;
        router.intoSettingUi(dev, false);
        assertFalse(cam.inSettings);
        assertTrue(dev.recordInfo.isStarted);
        cam.values.put("VIDEO_MIC", java.util.Collections.singletonMap("mic", "1"));
        assertEquals("1", ((sdk.kit.app.core.device.impl.wifi.jieli.protocol.ApiResponse) router.queryMicStatus(dev))
                .body.getParams().get("mic"));
        assertNull(router.getUploadUrl(dev, 1));

        // A failing factory reset returns within 2 s of start, while a successful one ends at
        // least 3 s after the same start.
        long start = System.currentTimeMillis();
        cam.failing.add("SYSTEM_DEFAULT");
        assertFalse(router.restoreFactorySettings(dev).isSuccess());
        assertTrue(System.currentTimeMillis() - start < 2000);
        cam.failing.clear();
        assertTrue(router.restoreFactorySettings(dev).isSuccess());
        assertTrue(System.currentTimeMillis() - start >= 3000);

        // Switching from the last of three cameras wraps to index 0, and the history index
        // follows.
        dev.params.camNumOptions = new String[]{"0", "1", "2"};
        dev.params.camNumIndex = 2;
        router.switchCamera(dev);
        await(() -> dev.params.camNumIndex == 0);
        assertEquals(0, dev.params.camNumHistoryIndex);
    }

    @Test
    public void launcherButtonsAndStateText() throws Exception {
        MainActivity main = h.main.get();
        TextView screen = main.findViewById(R.id.main_status);
        // The microphone value was asked for during connect, before the activity is used.
        assertEquals("asked at connect", 1, dev.params.voiceMicrophone);
        main.findViewById(R.id.main_record).performClick();
        await(() -> !cam.recording && screen.getText().toString().contains("Not recording"));
        main.findViewById(R.id.main_photo).performClick();
        await(() -> cam.files.size() == 1);
        cam.push("PULL_VIDEO_STATUS", Collections.singletonMap("status", "1"));
        await(() -> main.findViewById(R.id.main_switch_camera).isShown());
        // With isSupportCurPlayer set to 0, switching cameras uses SoftLivePlayer, whose path then
        // names the rear stream.
        DecoderConfig.isSupportCurPlayer = 0;
        main.findViewById(R.id.main_switch_camera).performClick();
        await(() -> main.livePlayer instanceof SoftLivePlayer && ((SoftLivePlayer) main.livePlayer).videoPath.contains("rear"));
        // a pushed battery level posts nothing: the text follows within a second
        cam.push("BAT_STATUS", Collections.singletonMap("level", "0"));
        await(() -> dev.status.getBatteryStatus() == 3);
        // The battery push posts no message, so the main looper is idled for a second to let the
        // status text refresh.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertTrue(screen.getText().toString().contains("Battery: status 3"));
    }

    @Test
    public void handshakeFailuresGiveMinusOne() {
        String[] codes = router.makeHandshakeCodes();
        // The two handshake codes share their first 10 characters.
        assertEquals(codes[0].substring(0, 10), codes[1].substring(0, 10));
        cam.wrongHandshake = true;
        Device other = new Device();
        // A wrong handshake answer gives -1 and uCode 131841, and does so again after a
        // disconnect.
        assertEquals(-1, router.connectDev(other, 0, false));
        assertEquals(131841, other.uCode);
        CameraProvider.getInstance().disconnect();
        other.uCode = 0;
        assertEquals(-1, router.connectDev(other, 0, false));
        assertEquals(131841, other.uCode);
    }

    @Test
    public void capabilityDefaultsPerVariant() {
        Device d = new Device();
        d.devUuid = "x";
        d.sp = "FH";
        d.model = "A88";
        d.brand = "KY";
        // sp, model and brand together pick the variant. After applyDefaults the gSensor value is
        // -1, and VIDEO_INV is mapped to the LAPSE_REC topic.
        DeviceCapability fh = DeviceCapability.createCapability(d);
        assertTrue(fh instanceof M1ProA88Capability);
        fh.initParams(d);
        fh.applyDefaults(d);
        assertEquals(-1, d.params.gSensor);
        assertEquals("LAPSE_REC", fh.featureMap.get("VIDEO_INV").topic);
        d.sp = "LIANTE";
        DeviceCapability liante = DeviceCapability.createCapability(d);
        assertTrue(liante instanceof Resolution1440PCapability);
        liante.initParams(d);
        // This variant fills display mode options but leaves their labels null.
        assertNull(d.params.displayModeLabels);
        assertNotNull(d.params.displayModeOptions);
        // Each of these sp values falls back to the base DeviceCapability class.
        for (String sp : new String[]{"RONGQIN", "zh", "zhizheng"}) {
            d.sp = sp;
            assertEquals(DeviceCapability.class, DeviceCapability.createCapability(d).getClass());
        }
        // The lowercase sp matches no variant, so createCapability returns null, while
        // CameraRegistry.getCamera for a new uuid still yields the base class.
        d.sp = "fh";
        assertNull(DeviceCapability.createCapability(d));
        d.devUuid = "y";
        assertEquals(DeviceCapability.class, CameraRegistry.getCamera(d).getClass());
    }
}
