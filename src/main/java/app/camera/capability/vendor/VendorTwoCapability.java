package app.camera.capability.vendor;

import app.camera.capability.DeviceCapability;

import com.dalterex.app.core.modules.camera.model.Device;

/**
 * The capability of the cameras of sp RONGQIN.
 */
public final class VendorTwoCapability {
    private VendorTwoCapability() {
    }

    public static DeviceCapability create(Device dev) {
        return new DeviceCapability(dev);
    }
}
