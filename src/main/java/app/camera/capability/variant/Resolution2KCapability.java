/*
 * Capability variant that extends the base topic list and adds a 2560x1440 resolution tier. For
 * one model string it also adds screen-saver and voltage options. A static create factory returns
 * a new instance. Its applyDefaults replaces the base one instead of extending it, so the -1
 * markers come from this class alone.
 */
package app.camera.capability.variant;

import app.camera.capability.DeviceCapability;
import core.command.CommandResult;
import sdk.kit.common.base.util.StringUtil;

import com.dalterex.app.core.modules.camera.model.Device;
import com.dalterex.app.core.modules.camera.model.DeviceParamInfo;

import java.util.ArrayList;
import java.util.List;

public class Resolution2KCapability extends DeviceCapability {

    public Resolution2KCapability(Device dev) {
        super(dev);
    }

    public static DeviceCapability create(Device dev) {
        // Always builds a new instance; unlike the base createCapability it never returns null.
        return new Resolution2KCapability(dev);
    }

    @Override
    public void initFeatures() {
        super.initFeatures();
    }

    @Override
    public void initTopics(Device dev) {
        // Keeps the full base list and appends three topics, so these are requested after all base
        // topics.
        super.initTopics(dev);
        topicList.add("VIDEO_PAR_VSIX");
        topicList.add("MONITOR_TIME");
        topicList.add("VOLTAGE_PRO");
    }

    @Override
    public void initParams(Device dev) {
        super.initParams(dev);
        DeviceParamInfo p = dev.params;
        p.recordFileDurationOptions = new String[]{"0", "1", "2","3"};
        p.recordFileDurationLabels = new String[]{"OFF", "1MIN", "2MIN", "3MIN"};
        // These options are millisecond intervals, not indices: 200 ms is 1000/200 = 5 frames per
        // second, 500 gives 2 and 1000 gives 1, matching the labels.
        p.timelapseRecFrameRateOptions = new String[]{"0", "200", "500","1000"};
        p.timelapseRecFrameRateLabels = new String[]{"off", "5fps", "2fps","1fps"};
        String model = dev.getModel();
        // Null-safe model check. For every other model, the screen-saver arrays stay at the base
        // four entries and no voltage options are set.
        if (StringUtil.isNotEmpty(model) && model.equalsIgnoreCase("V6")) {
            p.autoScreenSaverDurationOptions = new String[]{"0", "1","2", "3","4"};
            p.autoScreenSaverDurationLabels = new String[]{"off", "10SEC","30SEC", "1MIN","2MIN"};
            //只有特定型号才存在电压选项
            p.voltageOptions = new String[]{"0", "1","2","4"};
            p.voltageLabels = new String[]{"11.8V", "12V","12.2V","12.5V"};
        }
        //视频分辨率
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
        // Labels follow list index order, so index 0, 2560x1440, is shown as "2K".
        p.videoGraphicQCLabels = new String[]{"2K", "1080P", "720P"};
        p.videoGraphicQCOptions = list;
    }

    @Override
    public CommandResult subscribeTopics(Device dev) {
        return super.subscribeTopics(dev);
    }

    /**
     * 不同品牌型号存在隐藏字段,根据字段配置默认值
     */
    @Override
    public void applyDefaults(Device dev) {
        // Does not call super, so TV_MODE is never added to hideMenuTopic and autoPowerOffDuration
        // is left untouched; captureResolution is marked -1 here instead.
        DeviceParamInfo p = dev.params;
        p.displayMode = -1;//制式不可设置
        p.captureResolution = -1;//分辨率不可设置
        p.movieExposure = -1;//曝光不可设置
        p.motionCheck = -1;//移动侦测不可设置
    }
}
