package app.camera.api.handler;

import core.command.CommandRequest;
import core.command.CommandResult;

import com.dalterex.app.core.custom.api.AbsApi;
import com.dalterex.app.core.modules.camera.model.Device;

/**
 * Builds the commands of the APIs registered to it, reads their replies and handles pushed events.
 */
public abstract class BaseDeviceHandler {
    /** The command URL of the api on the device; a parameter is appended to it. */
    public String buildBaseCmd(AbsApi api, Device dev) {
        return "http://" + dev.ipAddrStr + ":" + dev.httpPort + "/?custom=1&cmd=" + api.cmd + "&par=";
    }

    /** May set request.cmd; what it returns is appended to request.cmd. */
    public abstract String buildParam(AbsApi api, CommandRequest request);

    public abstract void handleResponse(AbsApi api, CommandResult cmdResult);

    public abstract void handleEvent(Device dev, Object event, Object msg);
}
