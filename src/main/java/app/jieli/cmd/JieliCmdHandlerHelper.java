/*
 * Takes status reports pushed by a camera, each named by a topic string with a map of string
 * parameters, and applies them to the shared Device model. One method switches on the topic,
 * parses the parameters, and writes to the device's status, params, capacity and record fields.
 * For some changes it also posts EventBus messages. Topics in the capability's hidden set are
 * dropped before any work. The only state kept between calls is the last GPS fix that passed
 * validation, which is fed into the next GpsData parse.
 */
package app.jieli.cmd;

import androidx.collection.ArrayMap;

import app.camera.capability.DeviceCapability;
import app.jieli.router.CameraProvider;
import app.jieli.router.CmdParamReader;
import app.jieli.router.CmdSender;

import app.gps.model.GpsData;
import app.gps.util.GpsValidator;
import sdk.kit.common.base.util.Logger;
import sdk.kit.common.base.util.NamedTask;
import sdk.kit.common.base.util.StringUtil;

import org.greenrobot.eventbus.EventBus;

import com.jieli.lib.dv.control.player.VideoThumbnail;
import com.dalterex.app.core.fw.msg.CameraEBusMsg;
import com.dalterex.app.core.modules.base.DalterexSDK;
import com.dalterex.app.core.modules.camera.model.Device;
import com.dalterex.app.core.modules.camera.model.DeviceParamInfo;
import com.dalterex.app.core.modules.camera.model.RecordInfo;
import com.dalterex.app.core.modules.camera.service.CameraService;
import com.dalterex.app.core.modules.camera.service.HeartbeatMgr;

import java.util.List;

/**
 * Not static, so each instance keeps its own last valid GPS fix in lastGpsData. That field stays
 * null until the first fix that passes GpsValidator, and a fix that fails validation leaves it
 * unchanged.
 */
public class JieliCmdHandlerHelper {
    public static final String TAG = "JieliCmdHandlerHelper";

    // 上一次有效的 GPS 数据
    public GpsData lastGpsData = null;



    /**
     * Unknown topics match no case, and there is no default, so they are ignored. The UUID topic
     * is matched but does nothing.
     */
    public void handleCommand(Device device, String topic, ArrayMap<String, String> params) {
        // Checked before the switch, so hidden topics leave the device untouched, including its
        // GPS status.
        if (DeviceCapability.hideMenuTopic.contains(topic)) {
            return;
        }
        switch (topic) {
            // UUID 上报
            case "UUID": // 1
                break;
            // GPS 实时数据
            case "VI_GPS_RTDATA": // 0
                String gpsString = CmdParamReader.getString(params, "info");
                // An empty or missing info string ends the case before logging or parsing.
                if (StringUtil.isEmpty(gpsString)) {
                    break;
                }
                Logger.d(TAG, "[GPS]:" + gpsString);
                // The previous valid fix is passed in for the parse to draw on. A report that
                // fails to parse changes nothing.
                GpsData currGpsData = new GpsData(gpsString, lastGpsData);
                if (!currGpsData.isParsed()) {
                    break;
                }
                // -99 marks a status never set. The first parsed report seeds it and posts 589831
                // once. Since stored and reported status then match, the change check below does
                // not fire on that same report.
                if (device.status.gpsStatus == -99) { // 初始状态
                    device.status.gpsStatus = currGpsData.gpsStatus;
                    EventBus.getDefault().post(new CameraEBusMsg(589831, device.status.gpsStatus));
                }
                // Later reports post 265731 with the whole fix only when the status differs. For
                // example, stored 1 then report 2 posts once, and a second report 2 posts nothing.
                if (device.status.gpsStatus != currGpsData.gpsStatus) {
                    device.status.gpsStatus = currGpsData.gpsStatus;
                    EventBus.getDefault().post(new CameraEBusMsg(265731, currGpsData)); /*!< GPS status only changed */
                }
                // The status updates above run even for fixes that fail validation. Only a valid
                // fix replaces lastGpsData and is posted as 265729.
                if (!GpsValidator.isValidFix(currGpsData)) {
                    break;
                }
                lastGpsData = currGpsData;
                EventBus.getDefault().post(new CameraEBusMsg(265729, currGpsData));
                break;
            // 保活指令
            case "KEEP_ALIVE_INTERVAL": // 3
                int timeout = CmdParamReader.getInt(params, "timeout");
                // The heartbeat period is half the timeout by integer division, e.g. timeout 15
                // gives 7.
                HeartbeatMgr.MAIL_CHECK_PERIOD = timeout / 2;
                break;
            // TF 卡状态
            case "SD_STATUS": // 4
                // online "1" maps to state 0, and any other value maps to 2. The event carries
                // only whether the card is inserted.
                int sdState = params.get("online").equals("1") ? 0 : 2;
                device.status.sdcardState = sdState;
                boolean sdIns = sdState == 0;
                EventBus.getDefault().post(new CameraEBusMsg(589832, sdIns));
                break;
            // 电池电量指令
            case "BAT_STATUS": // 5
                int batStatus = CmdParamReader.getInt(params, "level");
                // Device levels 0, 1, 2, 3 and 4 map to 3, 2, 1, 8 and 5. Any other level leaves
                // the battery status as it was.
                switch (batStatus) {
                    case 0:
                        device.status.setBatteryStatus(3);
                        break;
                    case 1:
                        device.status.setBatteryStatus(2);
                        break;
                    case 2:
                        device.status.setBatteryStatus(1);
                        break;
                    case 3:
                        device.status.setBatteryStatus(8);
                        break;
                    case 4:
                        device.status.setBatteryStatus(5);
                        break;
                }
                break;
            // TF 卡容量
            case "TF_CAP": //6
                // Both sizes are multiplied by 1024 twice, e.g. total 30000 stores 31457280000.
                // The long literals keep the product in long arithmetic.
                device.sdCapacity = Long.parseLong(params.get("total")) * 1024L * 1024L;
                device.params.sdFree = Long.parseLong(params.get("left")) * 1024L * 1024L;
                break;
            // 按键音指令
            case "KEY_VOICE": //7
                device.params.toneSwitch = Integer.parseInt(params.get("kvo"));
                break;
            // 麦克风指令
            case "VIDEO_MIC": //8
                device.params.voiceMicrophone = Integer.parseInt(params.get("mic"));
                break;
            // 视频时间戳指令
            case "VIDEO_DATE": //9
                device.params.videoOsd = Integer.parseInt(params.get("dat"));
                break;
            // 照片时间戳指令
            case "PHOTO_DATE": //10
                device.params.photoOsd = Integer.parseInt(params.get("dat"));
                break;
            // 灯光频率
            case "LIGHT_FRE": //11
                int fre = Integer.parseInt(params.get("fre"));
                // The stored value is the position of fre in the option list, not fre itself, as
                // in the other indexOf cases below.
                device.params.antiFlicker = DeviceParamInfo.indexOf(device.params.antiFlickerOptions, fre);
                break;
            // 前路实时流参数
            case "OPEN_RT_STREAM": //12
                device.capacity.mediaFormat = CmdParamReader.getInt(params, "format");
                device.capacity.videoHeight = CmdParamReader.getInt(params, "h");
                device.capacity.videoWidth = CmdParamReader.getInt(params, "w");
                device.capacity.videoFps = CmdParamReader.getInt(params, "fps");
                // The front stream report selects camera index 0; the rear stream report below
                // selects 1.
                device.params.camNumIndex = 0;
                break;
            // 后路实时流参数
            case "OPEN_PULL_RT_STREAM": //13
                device.capacity.mediaRearFormat = CmdParamReader.getInt(params, "format");
                device.capacity.videoRearHeight = CmdParamReader.getInt(params, "h");
                device.capacity.videoRearWidth = CmdParamReader.getInt(params, "w");
                device.capacity.videoRearFps = CmdParamReader.getInt(params, "fps");
                device.params.camNumIndex = 1;
                break;
            // 拉流状态
            case "PULL_VIDEO_STATUS": //14
                String enable = params.get("status");
                // Only "1" offers the two-camera choice. Any other status clears the options and
                // resets to camera 0. Both branches post 589833.
                if ("1".equals(enable)) {
                    device.params.camNumOptions = new String[] {"0", "1"};
                } else {
                    device.params.camNumOptions = null;
                    device.params.camNumIndex = 0;
                }
                EventBus.getDefault().post(new CameraEBusMsg(589833, null));
                break;
            // 录像封面获取指令
            case "MULTI_COVER_FIGURE": //15
                String status = CmdParamReader.getString(params, "status");
                // The sender and thumbnail are looked up before the status check. The cast expects
                // the registered sender to be this CmdSender.
                CmdSender sender = (CmdSender) DalterexSDK.getModule(CameraService.class).cmdSender;
                VideoThumbnail thumb = CameraProvider.getInstance().getVideoThumbnail();
                // Status "0" starts a cover batch and cancels the pending cover timeout. Any other
                // value ends the batch.
                if ("0".equals(status)) {
                    // 获取截图开始
                    Logger.d(TAG, "-MULTI_VIDEO_COVER- START");
                    CmdParamReader.cancel(CameraProvider.getInstance().coverTimeout);
                } else {
                    // The end path releases the thumbnail if one exists and clears the loading
                    // flag before a new cycle request may start.
                    if (thumb != null) {
                        CameraProvider.getInstance().releaseVideoThumbnail();
                    }
                    CameraProvider.getInstance().coverLoading = false;
                    // 获取截图结束
                    Logger.d(TAG, "-MULTI_VIDEO_COVER- END");
                    if (CameraProvider.getInstance().cycleThumbEnabled) {
                        // The next round is requested on its own named task, so the send runs
                        // outside this handler call.
                        new NamedTask("cycle_thumb") {
                            @Override
                            public void vrun() {
                                sender.requestCycleThumbnails();
                            }
                        }.start();
                    }
                }
                break;
            // 循环录像时长指令
            case "VIDEO_LOOP": //16
                String duration = CmdParamReader.getString(params, "cyc");
                // The loop duration is matched as a string against its options, while most other
                // indexOf cases match an int.
                device.params.recordFileDuration = DeviceParamInfo.indexOf(device.params.recordFileDurationOptions, duration);
                break;
            // 双路录像指令
            case "DOUBLE_VIDEO": //17
                device.params.doubleCamRec = CmdParamReader.getInt(params, "two");
                break;
            // 宽动态指令
            case "VIDEO_WDR": //18
                device.params.wdrSwitch = CmdParamReader.getInt(params, "wdr");
                break;
            // 移动侦测指令
            case "MOVE_CHECK": //19
                device.params.motionCheck = CmdParamReader.getInt(params, "mot");
                break;
            // G-sension灵敏度
            case "GRA_SEN": //20
                device.params.gSensor = CmdParamReader.getInt(params, "gra");
                break;
            // 停车监测指令
            case "VIDEO_PAR_CAR": //21
                device.params.parkProtect = CmdParamReader.getInt(params, "par");
                break;
            // 视频延时摄影指令
            case "VIDEO_INV": //22
                // 延时摄影指令
            case "LAPSE_REC": //23
                // VIDEO_INV falls through to here, so both topics read gap and set the same
                // time-lapse frame rate index.
                int period = CmdParamReader.getInt(params, "gap");
                device.params.timelapseRecFrameRate = DeviceParamInfo.indexOf(device.params.timelapseRecFrameRateOptions, period);
                break;
            // 照片分辨率指令
            case "PHOTO_RESO": //24
                device.params.captureResolution = CmdParamReader.getInt(params, "res");
                break;
            // 照片品质指令
            case "PHOTO_QUALITY": //25
                device.params.captureQuality = CmdParamReader.getInt(params, "qua");
                break;
            // 防抖使能指令
            case "ANTI_TREMOR": //26
                device.params.antiProtect = CmdParamReader.getInt(params, "sok");
                break;
            // TV输出制式
            case "TV_MODE": //27
                device.params.displayMode = CmdParamReader.getInt(params, "tvm");
                break;
            // 开机提示音指令
            case "BOARD_VOICE": //28
                device.params.startupVoiceSwitch = CmdParamReader.getInt(params, "bvo");
                break;
            // 自动关机指令
            case "AUTO_SHUTDOWN": //29
                device.params.autoPowerOffDuration = CmdParamReader.getInt(params, "aff");
                break;
            // 屏幕保护指令
            case "SCREEN_PRO": //30
                int autoScreenSaverDuration = CmdParamReader.getInt(params, "pro");
                device.params.autoScreenSaverDuration = DeviceParamInfo.indexOf(device.params.autoScreenSaverDurationOptions, autoScreenSaverDuration);
                break;
            // 停车监控指令
            case "VIDEO_PAR_VSIX": //31
                device.params.parkingSensor = CmdParamReader.getInt(params, "par");
                break;
            // 设置延时时间
            case "MONITOR_TIME": //32
                int gaplen = CmdParamReader.getInt(params, "gaplen");
                device.params.timelapseRecDuration = DeviceParamInfo.indexOf(device.params.timelapseRecDurationOption, gaplen);
                break;
            // 设置电池电压指令
            case "VOLTAGE_PRO": //33
                int vpr = CmdParamReader.getInt(params, "vpr");
                device.params.voltageIndex = DeviceParamInfo.indexOf(device.params.voltageOptions, vpr);
                break;
            // 关闭/开启声音报警
            case "EDOG_VOICE": // 34
                // 是否开启eDog
            case "VIDEO_EDOG": // 35
                // EDOG_VOICE falls through, so both topics write the same field. evo is tried
                // first, and edog is read only when evo yields -1. If neither gives a value, the
                // field stays -1.
                device.params.edogSwitch = CmdParamReader.getIntOrDefault(params, "evo", -1);
                if (device.params.edogSwitch == -1) {
                    device.params.edogSwitch = CmdParamReader.getIntOrDefault(params, "edog", -1);
                }
                break;
            // DMS开关
            case "VIDEO_RDER": // 36
                device.params.dmsSwitch = CmdParamReader.getInt(params, "rder");
                break;
            // GPS 校准状态指令
            case "VIDEO_SYNC": //37
                device.params.gpsSyncTime = CmdParamReader.getInt(params, "statesync");
                break;
            case "VIDEO_CTRL": { // 38
                boolean isVideoRecording = CmdParamReader.getInt(params, "status") == 1; // 是否在录像
                RecordInfo recordInfo = device.recordInfo;
                // While isOperating is set, the report is dropped and the record state stays as it
                // was.
                if (recordInfo.isOperating) {
                    break; // 跳过状态设置
                }
                // Only status 1 counts as recording. Any other value, including 0, calls stoped.
                if (isVideoRecording) { // 录像状态
                    recordInfo.started();
                } else {
                    recordInfo.stoped();
                }

                break;
            }
            case "VIDEO_PARAM": { // 39
                // zh / zhizheng 已有分辨率时不处理
                if ("zh".equalsIgnoreCase(device.sp)
                        || "zhizheng".equalsIgnoreCase(device.sp)) {
                    if (device.params.videoGraphicQC != null) {
                        break; // 跳过
                    }
                }
                List<DeviceParamInfo.RecordResolutionInfo> options = device.params.videoGraphicQCOptions;
                // With no options there is nothing to match against, so the report is dropped.
                if (options == null || options.isEmpty()) break; // 跳过
                int width = CmdParamReader.getInt(params, "w");
                int height = CmdParamReader.getInt(params, "h");
                String format = CmdParamReader.getString(params, "format");
                // The first option with equal width and height wins. The break leaves only the for
                // loop, not the switch.
                for (DeviceParamInfo.RecordResolutionInfo option : options) {

                    if (option.width == width && height == option.height) {
                        device.params.videoGraphicQC = option;
                        break;
                    }
                }
                // If no resolution is set by now, the first option is used. For example, options
                // 1920x1080 and 1280x720 with a 640x480 report pick 1920x1080.
                if (device.params.videoGraphicQC == null) {
                    device.params.videoGraphicQC = options.get(0);
                }
                // The format is written into the option object taken from the list, so that list
                // entry carries it too.
                device.params.videoGraphicQC.format = format;
                break;
            }
            case "PULL_VIDEO_PARAM": { // 40
                int width = CmdParamReader.getInt(params, "w");
                int height = CmdParamReader.getInt(params, "h");
                String format = CmdParamReader.getString(params, "format");
                String fps = CmdParamReader.getString(params, "fps");
                String sample = CmdParamReader.getString(params, "rate");
                // Rear parameters build a fresh object instead of matching a list. fps and audio
                // sample stay strings as reported.
                DeviceParamInfo.RecordResolutionInfo option = new DeviceParamInfo.RecordResolutionInfo();
                option.width = width;
                option.height = height;
                option.format = format;
                option.fps = fps;
                option.audioSample = sample;
                device.params.videoRearGraphicQC = option;
                // Posted with the topic, so receivers of 524289 can tell which report arrived. The
                // time-axis topics below post the same code.
                EventBus.getDefault().post(new CameraEBusMsg(524289, topic));
                break;
            }
            case "TIME_AXIS_PLAY": // 41
            case "TIME_AXIS_FAST_PLAY": { // 42
                // Both time-axis topics only forward the topic and change no device field.
                EventBus.getDefault().post(new CameraEBusMsg(524289, topic));
                break;
            }
        }
    }
}
