/*
 * Capability variant with a three-step recording resolution list topped by 2560x1440. It replaces
 * the base topic list rather than extending it and swaps the VIDEO_INV feature for a LAPSE_REC
 * instance. It rewrites several option/label arrays after the base initParams has filled them.
 * Subscription and defaults keep the base behaviour.
 */
package app.camera.capability.variant;

import app.camera.capability.DeviceCapability;
import app.camera.instance.CameraInstance;
import core.command.CommandResult;

import com.dalterex.app.core.modules.camera.model.Device;
import com.dalterex.app.core.modules.camera.model.DeviceParamInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 1440P
 */
public class Resolution1440PCapability extends DeviceCapability {

    public Resolution1440PCapability(Device dev) {
        super(dev);
    }

    @Override
    public void initFeatures() {
        super.initFeatures();
        // Same key as the base entry, so this replaces the VIDEO_INV instance super just put.
        featureMap.put("VIDEO_INV", new CameraInstance("LAPSE_REC"));
    }

    @Override
    public void initTopics(Device dev) {
        // With no super call, the list holds only these twelve topics, including LAPSE_REC, which
        // the base list lacks.
        topicList.add("VIDEO_LOOP");
        topicList.add("VIDEO_MIC");
        topicList.add("BOARD_VOICE");
        topicList.add("VIDEO_DATE");
        topicList.add("PHOTO_QUALITY");
        topicList.add("VIDEO_PARAM");
        topicList.add("LAPSE_REC");
        topicList.add("GRA_SEN");
        topicList.add("VIDEO_PAR_CAR");
        topicList.add("TF_CAP");
        topicList.add("SD_STATUS");
        topicList.add("PULL_VIDEO_STATUS");
    }

    @Override
    public void initParams(Device dev) {
        super.initParams(dev);
        DeviceParamInfo p = dev.params;
        // Built fresh and assigned over the base two-entry list. Index values 0 to 2 follow list
        // order, so "1440P" pairs with the 2560x1440 entry and "720P" with index 2.
        List<DeviceParamInfo.RecordResolutionInfo> list = new ArrayList<>();
        DeviceParamInfo.RecordResolutionInfo info = new DeviceParamInfo.RecordResolutionInfo();
        info.format ="1";
        info.height = 1440;
        info.width = 2560;
        info.audioSample = "8000";
        info.fps = "30";
        info.index = 0;
        DeviceParamInfo.RecordResolutionInfo info2 = new DeviceParamInfo.RecordResolutionInfo();
        info2.format ="1";
        info2.height = 1080;
        info2.width = 1920;
        info2.audioSample = "8000";
        info2.fps = "30";
        info2.index = 1;
        DeviceParamInfo.RecordResolutionInfo info3 = new DeviceParamInfo.RecordResolutionInfo();
        info3.format ="1";
        info3.height = 720;
        info3.width = 1280;
        info3.audioSample = "8000";
        info3.fps = "30";
        info3.index = 2;
        list.add(info);
        list.add(info2);
        list.add(info3);
        p.videoGraphicQCOptions = list;
        p.videoGraphicQCLabels = new String[]{"1440P", "1080P", "720P"};
        p.recordFileDurationOptions = new String[]{"0", "1", "2","3"};
        p.recordFileDurationLabels = new String[]{"OFF", "1MIN", "3MIN", "5MIN"};
        p.timelapseRecFrameRateOptions = new String[]{"0", "1","2","3"};
        p.timelapseRecFrameRateLabels = new String[]{"OFF", "1SEC", "2SEC", "3SEC"};
        // Only the label arrays are cleared here; the matching option arrays keep the values set
        // by super.initParams.
        p.displayModeLabels = null;
        p.antiFlickerLabels = null;//抗闪烁
        p.autoScreenSaverDurationLabels = null;//自动锁屏
        p.movieExposureLabels = null;//曝光
        p.captureResolutionLabels = null;//图片分辨率
    }

    @Override
    public CommandResult subscribeTopics(Device dev) {
        // Delegates unchanged, so the base topic sending and applyDefaults run as-is.
        return super.subscribeTopics(dev);
    }
}
