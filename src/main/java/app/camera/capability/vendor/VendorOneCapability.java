/*
 * Gives each call a new M1ProA88Capability built from the device, with no caching or checks of its
 * own.
 */
package app.camera.capability.vendor;

import app.camera.capability.DeviceCapability;
import app.camera.capability.variant.M1ProA88Capability;

import com.dalterex.app.core.modules.camera.model.Device;

/**
 * The capability of the cameras of sp FH.
 */
public final class VendorOneCapability {
    private VendorOneCapability() {
    }

    public static DeviceCapability create(Device dev) {
        return new M1ProA88Capability(dev);
    }
}
