package lib.sdk.core.data.device.check.status;

import com.dalterex.app.core.modules.camera.model.Device;

/**
 * What a camera allows in its present state.
 */
public final class DeviceStatus {
    private DeviceStatus() {
    }

    /** Its files can be deleted (and edited alongside): the camera is connected. */
    public static boolean canManageFiles(Device device) {
        return device != null && device.status.isConnected;
    }
}
