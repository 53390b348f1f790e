/*
 * Builds command strings and parses XML replies for device parameter APIs such as record status,
 * work mode, preview, camera switching and live start. buildParam writes the finished command into
 * request.cmd and returns an empty string, so the command travels in the request. handleResponse
 * applies the same guards as the other handlers, then matches the API by ordinal to set errCode,
 * the record state, the record time or the camera-number options.
 */
package app.camera.api.handler;

import app.camera.api.ResponseParser;
import app.camera.api.transfer.ValueTransfer;

import core.command.CommandRequest;
import core.command.CommandResult;
import core.command.XmlCommandResult;

import com.dalterex.app.core.custom.api.AbsApi;
import com.dalterex.app.core.modules.camera.model.Device;

public class DeviceParamHandler extends BaseDeviceHandler {
    public DeviceParamHandler() {
        new ValueTransfer();
    }

    @Override
    public String buildParam(AbsApi api, CommandRequest request) {
        Device dev = (Device) request.device;
        // With a null param the method returns before request.cmd is assigned, so any earlier cmd
        // stays in place.
        if (request.param == null) {
            return "";
        }
        String param = buildBaseCmd(api, dev);
        switch (api) {
            case Media_Video_SetRecordStatus:
            case Media_Work_SetWorkMode:
            case Media_Video_SetPreviewAction:
            case Media_Play_SwitchCamera:
            case Media_Start_Live:
                // These five APIs append the string form of request.param to the base command;
                // other APIs send the base command alone.
                param += request.param;
                break;
        }
        request.cmd = param;
        return "";
    }

    @Override
    public void handleResponse(AbsApi api, CommandResult cmdResult) {
        if (!(cmdResult instanceof XmlCommandResult)) {
            return;
        }
        if (cmdResult.errCode != 0) {
            return;
        }
        XmlCommandResult response = (XmlCommandResult) cmdResult;
        if (response.doc == null) {
            return;
        }
        Device dev = (Device) cmdResult.device;
        long result;
        // AbsApi entries are matched by their ordinal
        switch (api.ordinal()) {
            case 198:
            case 202:
                // The device's status code replaces errCode, which the guard above has already
                // found to be 0.
                cmdResult.errCode = (int) ResponseParser.getStatus(response);
                break;
            case 199:
                result = ResponseParser.getValue(response);
                // A positive value marks recording as started; zero or a negative value marks it
                // stopped.
                if (result > 0) {
                    dev.recordInfo.started();
                } else {
                    dev.recordInfo.stoped();
                }
                break;
            case 200:
                long time = ResponseParser.getValue(response);
                // The reply value is multiplied by 1000, so 12 becomes 12000.
                dev.recordInfo.times = time * 1000;
                break;
            case 209:
                long capacity = ResponseParser.getValue(response);
                // A value above 1 fills the three default options only when none exist, and moves
                // camNumIndex from -1 to 0 while keeping an index that is already set.
                if (capacity > 1) {
                    if (dev.params.camNumOptions == null
                            || dev.params.camNumOptions.length == 0) {
                        dev.params.camNumOptions = new String[]{"0", "1", "2"};
                        if (dev.params.camNumIndex == -1) {
                            dev.params.camNumIndex = 0;
                        }
                    }
                }
                break;
        }
    }

    @Override
    public void handleEvent(Device dev, Object event, Object msg) {
    }
}
