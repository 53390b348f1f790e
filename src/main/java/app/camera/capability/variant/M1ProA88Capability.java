/*
 * Capability variant for two camera models, which initParams and applyDefaults tell apart by the
 * device's model string. It replaces the base topic list with its own and swaps the VIDEO_INV
 * feature instance. It clears option arrays it does not support and sets further params to -1
 * after the base defaults.
 */
package app.camera.capability.variant;

import app.camera.capability.DeviceCapability;
import app.camera.instance.CameraInstance;
import sdk.kit.common.base.util.StringUtil;

import com.dalterex.app.core.modules.camera.model.Device;
import com.dalterex.app.core.modules.camera.model.DeviceParamInfo;

public class M1ProA88Capability extends DeviceCapability {

    public M1ProA88Capability(Device dev) {
        super(dev);
    }

    /**
     * Overloads, not overrides, Object.equals. It returns false when model or brand is empty;
     * brand is checked only for emptiness, and model is compared ignoring case.
     */
    private static boolean equals(Device device, String model) {
        if (StringUtil.isEmpty(device.model) || StringUtil.isEmpty(device.brand))
            return false;
        return device.model.equalsIgnoreCase(model);
    }

    @Override
    public void initFeatures() {
        super.initFeatures();
        // Same key as the base entry, so this replaces the instance super just registered.
        featureMap.put("VIDEO_INV", new CameraInstance("LAPSE_REC"));
    }

    @Override
    public void initTopics(Device dev) {
        topicList.add("VIDEO_PARAM");
        topicList.add("PHOTO_QUALITY");
        topicList.add("SCREEN_PRO");
        topicList.add("VIDEO_MIC");
        topicList.add("VIDEO_DATE");
        topicList.add("KEY_VOICE");
        topicList.add("LIGHT_FRE");
        topicList.add("GRA_SEN");
        topicList.add("VIDEO_PAR_CAR");
        topicList.add("VIDEO_INV");
        topicList.add("VIDEO_LOOP");
        topicList.add("TF_CAP");
        topicList.add("SD_STATUS");
        topicList.add("PULL_VIDEO_STATUS");
    }


    @Override
    public void initParams(Device device) {
        super.initParams(device);
        DeviceParamInfo p = device.params;
        //不支持的暂时置空
        p.displayModeOptions = null;
        p.displayModeLabels = null;
        p.captureResolutionOptions = null;
        p.captureResolutionLabels = null;
        p.antiFlickerOptions = null;
        p.antiFlickerLabels = null;
        p.autoScreenSaverDurationOptions = null;
        p.autoScreenSaverDurationLabels = null;
        p.movieExposureOptions = null;
        p.movieExposureLabels = null;
        //延时录像 间隔
        p.timelapseRecFrameRateOptions = new String[]{"0", "1","2","3"};
        p.timelapseRecFrameRateLabels = new String[]{"off", "1SEC", "2SEC","3SEC"};
        // The second branch restores the anti-flicker and screen-saver arrays nulled above, and
        // its options hold real values, so "30" pairs with "30SEC" and "50" with "50Hz". Any other
        // model keeps the base 1080P/720P list.
        if (equals(device, "M1PRO")){
            p.videoGraphicQCOptions = null;
            p.videoGraphicQCLabels = null;
        }else if (equals(device, "A88")){
            p.videoGraphicQCOptions = null;
            p.videoGraphicQCLabels = null;
            //自动锁屏
            p.autoScreenSaverDurationOptions = new String[]{"0", "30","60", "120"};
            p.autoScreenSaverDurationLabels = new String[]{"off", "30SEC","60SEC", "120SEC"};
            p.antiFlickerOptions = new String[]{"50", "60"};
            p.antiFlickerLabels = new String[]{"50Hz", "60Hz"};
        }
    }

    /**
     * 配置部分字段的默认值
     */
    @Override
    public void applyDefaults(Device dev) {
        // Runs the base defaults first, including hiding TV_MODE, then adds this variant's -1
        // markers.
        super.applyDefaults(dev);
        DeviceParamInfo params = dev.params;
        params.motionCheck = -1;//移动侦测不可设置
        params.startupVoiceSwitch = -1;
        // This test ignores brand, unlike the equals helper used in initParams, so a device with
        // an empty brand and a matching model still takes this branch here.
        if ("A88".equalsIgnoreCase(dev.model)){
            params.gSensor = -1;//重力感应
            params.parkProtect = -1;//停车监控
            params.captureQuality = -1;//拍照质量
            params.toneSwitch = -1;//提示音
            params.videoOsd = -1;//视频osd
        }else {
            dev.params.autoScreenSaverDuration = -1;//自动锁屏默认-1
        }
    }
}
