/*
 * Drives a Wi-Fi device through request/response commands sent via CameraProvider and through HTTP
 * downloads from the device on port 8080. Connecting may first run a time-based handshake;
 * initDevceBaseInfo then fetches the device description file, stores the parsed config on
 * CameraProvider and shares the camera feature map with deviceCmd, and queryPreviewUrl later reads
 * that stored config. The remote album is built by fetching one or two JSON index files, turning
 * each entry into a video or image record, and handing four sorted lists to AlbumService.
 * Recording status is read and toggled through deviceCmd around connection and the settings
 * screen.
 */
package app.jieli.router;

import android.content.Context;

import androidx.collection.ArrayMap;

import sdk.kit.app.core.device.api.SettingApi;
import sdk.kit.app.core.device.impl.wifi.DeviceCaps;
import sdk.kit.app.core.device.impl.wifi.DeviceFlags;
import sdk.kit.app.core.device.impl.wifi.jieli.protocol.DeviceConfig;
import sdk.kit.app.core.device.impl.wifi.jieli.protocol.ApiRequest;
import sdk.kit.app.core.device.impl.wifi.jieli.protocol.ApiResponse;
import sdk.kit.app.core.device.impl.wifi.jieli.protocol.PreviewInfo;
import app.camera.instance.CameraInstance;
import sdk.kit.common.base.util.FileUtil;
import sdk.kit.common.base.util.Logger;
import sdk.kit.common.base.util.NamedTask;
import sdk.kit.common.base.util.StringUtil;
import sdk.kit.common.base.util.TaskRunner;
import sdk.kit.common.base.util.ThreadUtil;
import sdk.kit.common.net.download.FileDownloader;
import sdk.kit.common.net.error.DownloadException;
import sdk.kit.common.net.listener.DownloadListener;
import core.command.CommandResult;
import sdk.kit.common.net.model.UrlInfo;

import com.dalterex.app.core.AppMode;
import com.dalterex.app.core.custom.api.AbsApi;
import com.dalterex.app.core.fw.msg.AlbumEBusMsg;
import com.dalterex.app.core.fw.msg.CameraEBusMsg;
import com.dalterex.app.core.modules.album.handler.GpsDataPhraseHandler;
import com.dalterex.app.core.modules.album.model.RemoteFile;
import com.dalterex.app.core.modules.album.model.RemoteImage;
import com.dalterex.app.core.modules.album.model.RemoteVideo;
import com.dalterex.app.core.modules.album.model.VTrack;
import com.dalterex.app.core.modules.album.service.AlbumService;
import com.dalterex.app.core.modules.base.DalterexSDK;
import com.dalterex.app.core.modules.base.service.StorageMgr;
import com.dalterex.app.core.modules.camera.AbsDeviceRouter;
import com.dalterex.app.core.modules.camera.model.Device;
import com.dalterex.app.core.modules.camera.model.DeviceParamInfo;
import com.dalterex.app.core.modules.camera.service.CameraService;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONObject;

public class JieLiDeviceRouter extends AbsDeviceRouter {


    /**
     * Taken from devMgr.cmdSender at construction; the cast requires that sender to be a
     * CmdSender. connectDev enables it, and initDevceBaseInfo gives it the camera feature map.
     */
    public CmdSender deviceCmd;
    /**
     * Feature map of the connected camera; it is assigned in initDevceBaseInfo and is null until
     * then.
     */
    public Map<String, CameraInstance> cameraMap;


    /**
     * Installs a SettingRouter for this context and reuses the device manager's command sender
     * instead of creating one.
     */
    public JieLiDeviceRouter(Context ctx) {
        super(ctx);
        this.settingRouter = new SettingRouter(ctx);
        this.deviceCmd = (CmdSender) devMgr.cmdSender;
    }

    /**
     * Derives a challenge and its expected answer from the current time in seconds. Digits at even
     * positions (0, 2, …) go into oddSum and the others into evenSum. For "1234567890", oddSum =
     * 1+3+5+7+9 = 25 and evenSum = 2+4+6+8+0 = 20. This gives rsp[0] = "1234567890" + (25*24+20*4)
     * = "1234567890680" and rsp[1] = "1234567890" + (25*4+20*24) = "1234567890580".
     */
    public final String [] makeHandshakeCodes(){
        String [] rsp = new String[2];
        long currentTime = System.currentTimeMillis();
        String code=String.valueOf(currentTime/1000);
        int oddSum=0;
        int evenSum=0;
        for(int i=0;i<code.length();i++) {
            if (i % 2 == 0) {
                oddSum += Integer.valueOf(code.substring(i, i + 1));
            } else {
                evenSum += Integer.valueOf(code.substring(i, i + 1));
            }
        }
        int encryptionA=oddSum*24+evenSum*4;
        int encryptionB=oddSum*4+evenSum*24;
        rsp[0]=code+encryptionA;
        rsp[1]=code+encryptionB;
        Logger.debug("JieLiDeviceRouter", "rsp[0]:" + rsp[0] + ", rsp[1]:" + rsp[1]);
        return rsp;
    }

    @Override
    public int connectDev(Device device, int ssidTag, boolean auto) {

        device.uCode = 0;
        deviceCmd.enabled = true;

        Logger.debug("JieLiDeviceRouter", "DalterexSDK.appMode:" + DalterexSDK.appMode.value);
        if(DalterexSDK.appMode == AppMode.helloxd) {
            //先发送app的握手校验
            Logger.debug("JieLiDeviceRouter", "shake handle start.");
            String [] codes = makeHandshakeCodes();
            ArrayMap<String, String> params = new ArrayMap<>();
            params.put("code", codes[0]);
            ApiRequest apiRequest = ApiRequest.create("APP_HANDSHAKE", params);
            ApiResponse apiResponse = CameraProvider.getInstance().send(apiRequest);
            if (!apiResponse.isSuccess()) {
                device.uCode = 131841;
                Logger.error("JieLiDeviceRouter", "shake hand falied." + device.uCode);
                return -1;
            }

            // A missing code parameter defaults to an empty string, which fails the check just
            // like a wrong code.
            String code = CmdParamReader.getParam(apiResponse.body.getParams(), "code", "");
            if(StringUtil.isEmpty(code) || !code.equalsIgnoreCase(codes[1])){
                Logger.debug("JieLiDeviceRouter", "shake handle code is not match.");
                device.uCode = 131841;
                Logger.error("JieLiDeviceRouter", "shake hand falied." + device.uCode);
                return -1;
            }
        }

        initDevceBaseInfo(device);
        return 0;
    }

    @Override
    public boolean deleteRemoteFile(Device device, RemoteFile remoteFile) {
        ArrayMap<String, String> params = new ArrayMap<>();
        params.put("file0", remoteFile.remoteUrl.substring(1));
        params.put("path_0",remoteFile.remoteUrl.substring(1));
        ApiResponse apiResponse = CameraProvider.getInstance().send(ApiRequest.create("FILES_DELETE", params));
        return apiResponse.isSuccess();
    }

    /**
     * 下载文件缩略图
     * @param device 设备实例
     * @param remoteFile 远程文件
     * @return 下载是否成功，true：下载成功，false：下载失败
     * @throws IOException
     */
    @Override
    public boolean downloadFileThumbnail(Device device, RemoteFile remoteFile) throws IOException {
        // Records the file on the shared CameraProvider before delegating the transfer to
        // CmdParamReader.
        CameraProvider.getInstance().pendingFile = remoteFile;
        return CmdParamReader.downloadThumbnail(device, remoteFile);
    }

    @Override
    public void downloadImage(Device device, RemoteFile remoteFile, DownloadListener dlistener) throws DownloadException {
        File destFile = new File(remoteFile.getDownloadDestPath());
        // A large thumbnail already on disk is copied to the destination instead of downloading
        // again. With a listener the copy is reported through onFinish; without one the file is
        // registered as downloaded and downStatus is set to 4. A failed copy reports nothing.
        if (remoteFile.isThumbnailBigExists()) {
            if (FileUtil.copy(remoteFile.thumbnailBigLocalPath, destFile.getAbsolutePath())) {
                if (dlistener != null) {
                    dlistener.onFinish(destFile.getAbsolutePath());
                } else {
                    remoteFile.localFile = DalterexSDK.getModule(AlbumService.class)
                            .localResService.newFileDownload(remoteFile);
                    remoteFile.downStatus = 4;
                }
            }
        } else {
            // Otherwise the file transport layer fetches remoteUrl into the destination and
            // reports to the listener.
            device.getTransportLayer(Device.FILE_TP).download(remoteFile.remoteUrl, destFile, dlistener, true);
        }

        // The remote file is deleted only for devices that DeviceFlags marks as needing cleanup,
        // after either the copy or the download produced a local file.
        if (destFile.exists()&&DeviceFlags.needsCleanup(device)) {
            deleteRemoteFile(device, remoteFile);
        }

    }

    /**
     * 杰理
     * 用于下载轨迹的步骤：
     * 1.index中有associaVideoUrl表示此关联文件
     * 2.将此相对路径拼上设备地址，下载后得到文本格式的GPS
     * 3.校验GPS文本是否有效，无效则删除
     */
    @Override
    public boolean downloadTrack(Device device, RemoteVideo remoteVideo, VTrack trackInfo) {
        // Returns false early for unsupported devices and for devices with neither track nor video
        // capability.
        if (!DeviceCaps.isSupported(device)) return false;
        if(DeviceCaps.hasTrack(device) == false
                && DeviceCaps.hasVideo(device) == false) {
            return false;
        }
        GpsDataPhraseHandler phraseHandler = new GpsDataPhraseHandler();
        String httpUrlHost = "http://" + device.ipAddrStr + ":8080";
        String associaVideoUrl = trackInfo.associaVideoUrl;
        if (!associaVideoUrl.startsWith("/")) {
            associaVideoUrl = httpUrlHost + "/" + associaVideoUrl;
        } else {
            associaVideoUrl = httpUrlHost + associaVideoUrl;
        }
        phraseHandler.phaserHttpVideoFile(device, associaVideoUrl, trackInfo.localUrl);
        // A valid GPS text is announced on the EventBus and returns true. An invalid one is
        // deleted, so the final exist() returns false, as it also does when no file appeared.
        if (trackInfo.exist()) {
            if(GpsDataPhraseHandler.isGpsTxtValid(trackInfo.localUrl)) {
                EventBus.getDefault().post(new AlbumEBusMsg(197636, trackInfo));
                return true;
            } else {
                trackInfo.delete();
            }
        }
        return trackInfo.exist();
    }

    @Override
    public void downloadVideo(Device device, RemoteFile remoteFile, DownloadListener dlistener) throws DownloadException {
        // Downloads to a sibling path ending in "_tmp.mp4" and renames it only if that file
        // exists, so the final name appears only once the transfer has produced a file.
        String tmpVideo = remoteFile.getDownloadDestPath() + "_tmp.mp4";
        File destFile = new File(tmpVideo);
        device.getTransportLayer(Device.FILE_TP).download(remoteFile.remoteUrl, destFile, dlistener, true);
        if (destFile.exists()) {
            destFile.renameTo(new File(remoteFile.getDownloadDestPath()));
        }
    }

    @Override
    public int getDevInfosWhenConnected(Device device) {

        // MSG_CONNECTED is posted twice: once as soon as the device is marked connected, and again
        // after the recording, settings and last-login steps.
        device.lastAccessDate = System.currentTimeMillis();
        device.status .isConnected = true;
        EventBus.getDefault().post(new CameraEBusMsg(CameraService.MSG_CONNECTED, device));

        // Reads the current recording state into device.recordInfo, then starts recording if it is
        // not running.
        deviceCmd.getMediaRecordStatus(device);
        if (!device.recordInfo.isStarted) {
            deviceCmd.setMediaRecordStatus(device, true);
        }

        settingRouter.asynLoadingSetting(device);
        devDao.updateLastLoginByBssid(device);
        EventBus.getDefault().post(new CameraEBusMsg(CameraService.MSG_CONNECTED, device));

        return 0;
    }

    @Override
    public String getPlayBackFileUrl(UrlInfo urlInfo, RemoteFile remoteFile) {
        String url = urlInfo.protocol + "://"+urlInfo.host+":8080" + remoteFile.remoteUrl;
        return url;
    }

    @Override
    public CommandResult handleDeviceRemoteFileList(Device device) {

        List<String> mltJsonFile = new ArrayList<>();
        ArrayMap<String, String> params = new ArrayMap<>();
        params.put("type", "1");
        // One sp/brand/model combination swaps the order of the two list requests, so its BEHIND
        // list is fetched first; both requests share the same type=1 params.
        boolean isBehind = "FH".equalsIgnoreCase(device.getSp()) && "KY".equalsIgnoreCase(device.getBrand()) && "M35B".equalsIgnoreCase(device.getModel());
        ApiResponse apiResponse = CameraProvider.getInstance().send(ApiRequest.create(isBehind ? "BEHIND_MEDIA_FILES_LIST" : "FORWARD_MEDIA_FILES_LIST", params));
        if(apiResponse.isSuccess()) {
            Map<String, String> resultParams = apiResponse.body.getParams();
            String path = resultParams.get("path");
            if(!StringUtil.isEmpty(path)) {
                mltJsonFile.add(path);
            }
        }

        // The second list is requested only for devices reporting more than one camera. A failed
        // or path-less response adds nothing, so if only the second request yields a path, that
        // path sits at position 0.
        boolean isSupportMultiCam = device.params.getCamCount(device) > 1;
        if(isSupportMultiCam) {
            ApiResponse rearApiResponse = CameraProvider.getInstance().send(ApiRequest.create(isBehind ? "FORWARD_MEDIA_FILES_LIST" : "BEHIND_MEDIA_FILES_LIST", params));
            if(rearApiResponse.isSuccess()) {
                Map<String, String> resultParams = rearApiResponse.body.getParams();
                String path = resultParams.get("path");
                if(!StringUtil.isEmpty(path)) {
                    mltJsonFile.add(path);
                }
            }
        }

        List<RemoteFile> normalVideo = new LinkedList<>();
        List<RemoteFile> lapseVideo = new LinkedList<>();
        List<RemoteFile> emergencyVideo = new LinkedList<>();
        List<RemoteFile> rearVideo = new LinkedList<>();
        if(mltJsonFile.size() > 0) {
            // Counts index files in list order: the file at position 1 is labelled rear ("R"
            // prefix, postion 2) whichever command produced it.
            int position = 0;
            for (String filePath : mltJsonFile) {
                FileDownloader fileDownloader = new FileDownloader();
                String fileIndexUrl = "http://" + device.ipAddrStr + ":8080" + "/" + filePath;
                // The cache name is a hash of the index URL; removing a stale copy first makes the
                // exists() check below reflect only this download.
                File indexFile = new File(StorageMgr.TEMP_CACHE_FILE_PATH
                        + FileUtil.hashName(fileIndexUrl));

                if (indexFile.exists()) {
                    indexFile.delete();
                }

                try {
                    fileDownloader.download(fileIndexUrl, indexFile, null, false);
                    if (indexFile.exists()) {
                        String txt = CmdParamReader.readFile(indexFile.getAbsolutePath());
                        Logger.debug("JieLiDeviceRouter", indexFile.getAbsolutePath() + "\n" + txt);

                        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
                        JSONObject jsonObject = new JSONObject(txt);
                        JSONArray jArray = jsonObject.getJSONArray("file_list");
                        if (jArray.length() > 0) {
                            // Reset for each index file. The first entry with a timestamp string
                            // decides: if its parsed time is within an hour of e, e is trusted for
                            // the rest of the file. Otherwise e is replaced by the parsed time,
                            // and the next entry is checked the same way.
                            boolean isOnlyRealTime = false;
                            for (int i = 0; i < jArray.length(); ++i) {
                                JSONObject jFileInfo = jArray.getJSONObject(i);
                                String y = jFileInfo.optString("y", "1");
                                String fPath = jFileInfo.optString("f");
                                // Numeric fields arrive as strings and default to "0", and t
                                // defaults to e in text form. A non-numeric value throws and ends
                                // processing of this index file through the catch below.
                                long e = Long.parseLong(jFileInfo.optString("e", "0"));
                                String t = jFileInfo.optString("t", String.valueOf(e));
                                long s = Long.parseLong(jFileInfo.optString("s", "0"));
                                int d = Integer.parseInt(jFileInfo.optString("d", "0"));
                                // 路径为空或类型为"0"的条目跳过
                                if (!StringUtil.isEmpty(fPath) && !y.equals("0")) {
                                    if (!isOnlyRealTime && !StringUtil.isEmpty(t)) {
                                        Date date = simpleDateFormat.parse(t);
                                        // SimpleDateFormat reads t in the default time zone.
                                        // Worked case: if the parsed time is 7200 s away from e,
                                        // the difference is not below 3600, so e becomes the
                                        // parsed seconds and createTime, startTime and endTime
                                        // follow it.
                                        long dateTime = date.getTime() / 1000;
                                        if (Math.abs(dateTime - e) < 3600) {
                                            isOnlyRealTime = true;
                                        } else {
                                            e = dateTime;
                                        }
                                    }
                                    boolean isRear = position == 1;
                                    if (FileUtil.isVideo(fPath)) { //视频文件
                                        RemoteVideo remoteVideo = new RemoteVideo();
                                        remoteVideo.createTime = e * 1000;
                                        remoteVideo.fileSize = s;
                                        // Names combine camera side, entry index and t; e.g. a
                                        // rear file at i = 3 with t "T" and f "a.mp4" gives
                                        // "R3C_T.mp4".
                                        remoteVideo.name = (isRear ? "R" : "F") + i + "C_" + t + "." + FileUtil.getExtension(fPath);
                                        remoteVideo.remoteOrginUrl = fPath;
                                        remoteVideo.remoteUrl = "/" + fPath;
                                        remoteVideo.startTime = e;
                                        remoteVideo.duration = d;
                                        remoteVideo.endTime = remoteVideo.startTime + remoteVideo.duration;
                                        // postion is set only for multi-camera devices: 1 for the
                                        // front index file, 2 for the rear one.
                                        if (device.isMultiCam()) {
                                            remoteVideo.postion = (isRear ? 2 : 1);
                                        }
                                        // Type "2" is checked before the rear test and marks the
                                        // video with makeType 1. Other videos go to the rear or
                                        // normal list by CmdParamReader.isRearFile.
                                        if (y.equals("2")) {
                                            emergencyVideo.add(remoteVideo);
                                            remoteVideo.makeType = 1;
                                        } else if (CmdParamReader.isRearFile(fPath, y)) { //后置摄像头文件
                                            rearVideo.add(remoteVideo);
                                        } else {
                                            normalVideo.add(remoteVideo);
                                        }
                                    } else { //图片文件
                                        // Every non-video entry becomes a RemoteImage in
                                        // lapseVideo, with no duration or time range set.
                                        RemoteFile remoteFile = new RemoteImage();
                                        remoteFile.createTime = e * 1000;
                                        remoteFile.fileSize = s;
                                        remoteFile.name = (isRear ? "R" : "F") + i + "C_" + t + "." + FileUtil.getExtension(fPath);
                                        remoteFile.remoteOrginUrl = fPath;
                                        remoteFile.remoteUrl = "/" + fPath;
                                        if (device.isMultiCam()) {
                                            remoteFile.postion = (isRear ? 2 : 1);
                                        }
                                        lapseVideo.add(remoteFile);
                                    }
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    // A failure in one index file is logged and the loop moves on; entries already
                    // added from that file are kept.
                    Logger.printStackTrace("JieLiDeviceRouter", e);
                }
                position++;
            }

            if(lapseVideo.size() > 0 || normalVideo.size() > 0 || emergencyVideo.size() > 0  || rearVideo.size() > 0) {//合并双摄像头数据
                // Each list is sorted on its own by RemoteFile's natural ordering, mixing front
                // and rear entries within a list.
                Collections.sort(lapseVideo);
                Collections.sort(normalVideo);
                Collections.sort(emergencyVideo);
                Collections.sort(rearVideo);
            }
        }

        // AlbumService is notified even when all four lists are empty, for example when every list
        // request failed.
        AlbumService albumService = DalterexSDK.getModule(AlbumService.class);
        albumService.remoteResService.remoteFileListChanged(lapseVideo, normalVideo,
                emergencyVideo,
                rearVideo);

        // A fresh default CommandResult is returned, so request and parse failures are not
        // reflected in it.
        return new CommandResult();
    }

    @Override
    public int initDevceBaseInfo(Device device) {

        FileDownloader fileDownloader = new FileDownloader();
        // Fixed description path on the device; a stale cached copy is removed first so exists()
        // only sees this download.
        String configUrl = "http://" + device.ipAddrStr + ":8080" + "/mnt/spiflash/res/dev_desc.txt";
        File configFile = new File(StorageMgr.TEMP_CACHE_FILE_PATH
                + FileUtil.hashName(configUrl));

        if (configFile.exists() && configFile.isFile()) {
            configFile.delete();
        }

        try {
            fileDownloader.download(configUrl, configFile, null, false);
            if (configFile.exists()) {
                String txt = CmdParamReader.readFile(configFile.getAbsolutePath());
                DeviceConfig config = CmdParamReader.parseDeviceConfig(txt);
                // The parsed config is applied to the device and kept on CameraProvider, where
                // queryPreviewUrl reads it. A download IOException is logged and setup continues
                // without a new config.
                CmdParamReader.applyDeviceConfig(device, config);
                CameraProvider.getInstance().config = config;
            }
        } catch (IOException e) {
            Logger.printStackTrace("JieLiDeviceRouter", e);
        }

        // The camera's feature map is shared with deviceCmd before the device clock is set.
        cameraMap = CameraRegistry.getCamera(device).featureMap;
        deviceCmd.cameraMap = cameraMap;
        deviceCmd.setDeviceDatetime(device);

        // camNumIndex -1 counts as unset, so both indexes start at the first option.
        if (device.params.camNumIndex == -1) {
            device.params.camNumHistoryIndex = 0;
            device.params.camNumIndex = 0;
        }

        return 0;
    }

    @Override
    public CommandResult intoSettingUi(Device device, boolean isForward) {
        // Entering settings stops recording first; when leaving succeeds, the recording state is
        // read back into the device.
        if (isForward) {
            deviceCmd.setMediaRecordStatus(device, false);
        }
        CommandResult ret = SettingApi.invoke(device, AbsApi.UI_Into_Setting,
                isForward);
        if (ret.isSuccess() && !isForward) {
            deviceCmd.getMediaRecordStatus(device);
        }
        return ret;
    }

    @Override
    public CommandResult queryMicStatus(Device device) {
        // ApiResponse is used directly as the CommandResult, so callers get the raw response.
        ApiRequest apiRequest = ApiRequest.create("VIDEO_MIC");
        ApiResponse apiResponse = CameraProvider.getInstance().send(apiRequest);
        return  apiResponse;
    }

    @Override
    public String queryPreviewUrl(Device device) {
        PreviewInfo info =
                CmdParamReader.getPreviewInfo(device, CameraProvider
                        .getInstance().config);
        if (info.mode == 1) {
            return "tcp://127.0.0.1:6789";
        }
        if (info.camIndex == 0) {
            if (info.resolution == 2) {
                return String.format("rtsp://%s:554/264_pcm_rt/XXX.fhd", device.ipAddrStr);
            } else  if (info.resolution == 1) {
                return String.format("rtsp://%s:554/264_pcm_rt/XXX.hd", device.ipAddrStr);
            } else  {
                return String.format("rtsp://%s:554/264_pcm_rt/XXX.sd", device.ipAddrStr);
            }
        } else {
            if (info.resolution == 2) {
                return String.format("rtsp://%s:554/264_pcm_rt/rear.fhd",
                        device.ipAddrStr);
            } else  if (info.resolution == 1) {
                return String.format("rtsp://%s:554/264_pcm_rt/rear.hd", device.ipAddrStr);
            } else  {
                return String.format("rtsp://%s:554/264_pcm_rt/rear.sd", device.ipAddrStr);
            }
        }
    }

    @Override
    public CommandResult restoreFactorySettings(Device device) {
        CommandResult ret = deviceCmd.setDeviceReset(device);
        if(ret.isSuccess()) {
            // Waits three seconds after a successful reset before returning; a failed reset
            // returns at once.
            ThreadUtil.sleep(3000);
        }
        return ret;
    }

    @Override
    public int switchCamera(Device device) {
        // The index change runs on TaskRunner, and the method returns the error code of a fresh
        // CommandResult at once, possibly before the change is applied.
        TaskRunner.init();
        NamedTask namedTask = new NamedTask("switchCamera") {
            @Override
            public void vrun() {
                DeviceParamInfo paramInfo = device.params;
                String[] camNumOptions = paramInfo.camNumOptions;
                if (camNumOptions != null) {
                    // Cycles through the options, e.g. with 2 options index 1 becomes (1+1)%2 = 0,
                    // and the history index is kept equal. Without options nothing changes.
                    paramInfo.camNumHistoryIndex = paramInfo.camNumIndex = (paramInfo.camNumIndex + 1) % camNumOptions.length;
                }
            }
        };
        TaskRunner.execute(namedTask);
        return new CommandResult().errCode;
    }

    @Override
    public String getUploadUrl(Device device, int action) {
        // No upload URL is offered for any action.
        return null;
    }

    @Override
    public CommandResult takePhoto(Device device, int mode) {
        ArrayMap<String, String> params = new ArrayMap<>();
        // Sends PHOTO_CTRL with an empty parameter map and returns the response itself as the
        // result.
        ApiResponse apiResponse = CameraProvider.getInstance().send(ApiRequest.create("PHOTO_CTRL", params));
        return apiResponse;
    }
}
