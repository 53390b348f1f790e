/*
 * Gives cameras handled here their capability by delegating to Resolution2KCapability's own
 * factory, so that factory alone decides the class.
 */
package app.camera.capability.vendor;

import app.camera.capability.DeviceCapability;
import app.camera.capability.variant.Resolution2KCapability;

import com.dalterex.app.core.modules.camera.model.Device;

/**
 * The capability of the cameras of sp XD.
 */
public final class VendorFiveCapability {
    private VendorFiveCapability() {
    }

    public static DeviceCapability create(Device dev) {
        return Resolution2KCapability.create(dev);
    }
}
