/*
 * Builds a camera's capability description. A static factory picks a subclass from the device's sp
 * string, and the constructor fills a feature map and an ordered list of topic names. Subclasses
 * override initFeatures, initTopics, initParams and applyDefaults to change which topics are
 * requested, which option/label arrays the device's params carry, and which params are set to -1.
 * initParams is not called by the constructor and must be invoked on its own. subscribeTopics
 * sends every topic and then applies defaults.
 */
package app.camera.capability;

import app.camera.capability.vendor.VendorFiveCapability;
import app.camera.capability.vendor.VendorFourCapability;
import app.camera.capability.vendor.VendorOneCapability;
import app.camera.capability.vendor.VendorThreeCapability;
import app.camera.capability.vendor.VendorTwoCapability;
import app.camera.instance.CameraInstance;
import core.command.CommandResult;
import app.jieli.router.CameraProvider;
import sdk.kit.app.core.device.impl.wifi.jieli.protocol.ApiRequest;
import sdk.kit.common.base.util.Logger;
import sdk.kit.common.base.util.StringUtil;

import com.dalterex.app.core.modules.camera.model.Device;
import com.dalterex.app.core.modules.camera.model.DeviceParamInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 表示一台 摄像头 的能力，扩展的特性。
 */
public class DeviceCapability {
    /**
     * 隐藏的菜单项
     */
    public static Set<String> hideMenuTopic = new HashSet<>();
    /**
     * Keyed by feature name, so a subclass that puts a new CameraInstance under an existing key
     * replaces the base entry instead of adding one.
     */
    public Map<String, CameraInstance> featureMap = new HashMap<>();//摄像头拓展能力
    public String uuid;
    public List<String> topicList = new ArrayList<>();

    /**
     * initFeatures and initTopics are overridable and run inside this base constructor, so
     * subclass overrides execute before any subclass constructor body. uuid is assigned first, so
     * it is already set when they run.
     */
    public DeviceCapability(Device device) {
        this.uuid = device.devUuid;
        initFeatures();
        initTopics(device);
    }

    /**
     * 根据设备的 sp 创建对应的能力
     */
    public static DeviceCapability createCapability(Device dev) {
        // An empty sp skips the switch, and an sp matching no case falls through, so both end at
        // null and callers must handle that result.
        if (!StringUtil.isEmpty(dev.sp)) {
            switch (dev.sp) {
                case "FH":
                    return VendorOneCapability.create(dev);
                case "RONGQIN":
                    return VendorTwoCapability.create(dev);
                case "LIANTE":
                    return VendorThreeCapability.create(dev);
                case "zhizheng":
                case "zh":
                    return VendorFourCapability.create(dev);
                case "XD":
                    return VendorFiveCapability.create(dev);
            }
        }
        return null;
    }

    public void initFeatures() {
        featureMap.put("VIDEO_INV", new CameraInstance("VIDEO_INV"));
    }

    /**
     * 根据设备初始化 订阅项
     */
    public void initTopics(Device dev) {
        topicList.add("PULL_VIDEO_STATUS");
        topicList.add("KEY_VOICE");
        topicList.add("AUTO_SHUTDOWN");
        topicList.add("SCREEN_PRO");
        topicList.add("TV_MODE");
        topicList.add("VIDEO_LOOP");
        topicList.add("DOUBLE_VIDEO");
        topicList.add("VIDEO_WDR");
        topicList.add("VIDEO_EXP");
        topicList.add("MOVE_CHECK");
        topicList.add("VIDEO_MIC");
        topicList.add("VIDEO_DATE");
        topicList.add("LIGHT_FRE");
        topicList.add("GRA_SEN");
        topicList.add("VIDEO_PAR_CAR");
        topicList.add("VIDEO_INV");
        topicList.add("MONITOR_TIME");
        topicList.add("PHOTO_RESO");
        topicList.add("PHOTO_QUALITY");
        topicList.add("ANTI_TREMOR");
        topicList.add("PHOTO_DATE");
        topicList.add("VIDEO_PARAM");
        topicList.add("BOARD_VOICE");
        topicList.add("VIDEO_RDER");
        topicList.add("VIDEO_SYNC");
        topicList.add("VIDEO_EDOG");
        topicList.add("TF_CAP");
        topicList.add("SD_STATUS");
        topicList.add("PULL_VIDEO_STATUS");
        // List.remove(Object) drops only the first match. Each of these three was added once
        // above, so all three are absent from the list that subscribeTopics sends.
        topicList.remove("TV_MODE");
        topicList.remove("MOVE_CHECK");
        topicList.remove("AUTO_SHUTDOWN");
    }

    /**
     * 初始化设备参数的选项与文字
     */
    public void initParams(Device dev) {
        Logger.d("JlBaseCapability", dev.toModelInfo());
        // Each Options array holds values, and the Labels array at the same position holds its
        // display text, so the two must keep equal length and order; for example anti-flicker
        // option "1" pairs with "60Hz". params is modified in place.
        DeviceParamInfo p = dev.params;
        //抗闪烁
        p.antiFlickerOptions = new String[]{"0", "1"};
        p.antiFlickerLabels = new String[]{"50Hz", "60Hz"};
        //自动关机
        p.autoPowerOffDurationOptions = new String[]{"0", "1", "2","3"};
        p.autoPowerOffDurationLabels = new String[]{"off", "3MIN", "5MIN", "10MIN"};
        //自动锁屏
        p.autoScreenSaverDurationOptions = new String[]{"0", "1", "2","3"};
        p.autoScreenSaverDurationLabels = new String[]{"off", "30SEC", "1MIN", "2MIN"};
        //制式
        p.displayModeOptions = new String[]{"0", "1"};
        p.displayModeLabels = new String[]{"pal", "ntsc"};
        // 视频录制时长
        p.recordFileDurationOptions = new String[]{"0", "1", "2","3"};
        p.recordFileDurationLabels = new String[]{"OFF", "3MIN", "5MIN", "10MIN"};
        //曝光
        p.movieExposureOptions = new String[]{"0", "1", "2", "3", "4", "5", "6", "7", "8", "9", "10", "11", "12"};
        // Thirteen indices, "0" to "12", run from +2 down to -2, so index "6" is the 0 step.
        p.movieExposureLabels = new String[]{"+2", "+5/3", "+4/3", "+1", "+2/3", "+1/3", "0", "-1/3", "-2/3", "-1", "-4/3", "-5/3", "-2"};
        //重力感应
        p.gSensorOptions = new String[]{"0", "1", "2","3"};
        p.gSensorLabels = new String[]{"off", "low", "middle", "high"};
        //停车监控
        p.parkingSensorOptions = new String[]{"0", "1","2", "3"};
        p.parkingSensorLabels = new String[]{"off", "low", "middle", "high"};
        //延时录像 间隔
        p.timelapseRecFrameRateOptions = new String[]{"0", "1","2","3"};
        p.timelapseRecFrameRateLabels = new String[]{"off", "100ms", "200ms","500ms"};
        //延时录像 时间
        p.timelapseRecDurationOption = new String[]{"0", "6","12", "24", "48", "96"};
        // Unlike the index-style options above, these duration options are hour counts, so "24"
        // pairs with "24H".
        p.timelapseRecDurationLabels = new String[]{"off", "6H", "12H", "24H", "48H", "96H"};
        //分辨率
        p.captureResolutionOptions = new String[]{"0", "1","2","3","4","5","6","7"};
        p.captureResolutionLabels = new String[]{"VGA", "1.3M", "2M","3M","5M","8M","10M","12M"};
        //拍照质量
        p.captureQualityOptions = new String[]{"0", "1", "2"};
        p.captureQualityLabels = new String[]{"low", "middle", "high"};
        //视频常用分辨率
        List<DeviceParamInfo.RecordResolutionInfo> list = new ArrayList<>();
        // Each entry's index matches its position in the list and in videoGraphicQCLabels, so
        // index 0, 1920x1080, is shown as "1080P".
        DeviceParamInfo.RecordResolutionInfo info = new DeviceParamInfo.RecordResolutionInfo();
        info.format ="1";
        info.height = 1080;
        info.width = 1920;
        info.audioSample = "8000";
        info.fps = "30";
        info.index = 0;
        DeviceParamInfo.RecordResolutionInfo info2 = new DeviceParamInfo.RecordResolutionInfo();
        info2.format ="1";
        info2.height = 720;
        info2.width = 1280;
        info2.audioSample = "8000";
        info2.fps = "30";
        info2.index = 1;
        list.add(info);
        list.add(info2);
        p.videoGraphicQCOptions = list;
        p.videoGraphicQCLabels = new String[]{"1080P", "720P"};
    }

    /**
     * Sends one ApiRequest per topic through the shared CameraProvider in list order, then calls
     * applyDefaults. The returned CommandResult is newly built and does not reflect the send
     * calls.
     */
    public CommandResult subscribeTopics(Device dev) {
        for (String topic : topicList) {
            CameraProvider.getInstance().send(ApiRequest.create(topic));
        }
        applyDefaults(dev);
        return new CommandResult();
    }


    /**
     * 不同品牌型号存在隐藏字段,根据字段配置默认值
     */
    public void applyDefaults(Device dev) {
        // Writes -1 into params the inline comments mark as not settable. It adds TV_MODE to the
        // static hideMenuTopic set, which is shared by every instance; repeat adds have no effect.
        dev.params.displayMode = -1;//制式不可设置
        hideMenuTopic.add("TV_MODE");//屏蔽部分UI
        DeviceParamInfo params = dev.params;
        params.motionCheck = -1;//移动侦测不可设置
        params.autoPowerOffDuration = -1;
        params.movieExposure = -1;
    }

    public void onRefresh(Device device) {

    }
}
