package sdk.kit.app.core.device.base;

import com.dalterex.app.core.modules.camera.model.Device;

/**
 * How the app talks to one camera: with compat handling, in legacy mode, with legacy commands.
 */
public class BaseDeviceRouter {
    public final Device device;
    public boolean compatEnabled;
    public boolean legacyMode;
    public boolean legacyCmd;

    public BaseDeviceRouter(Device device) {
        this.device = device;
    }
}
