/*
 * Gives each call a new Resolution1440PCapability built from the device; the private constructor
 * keeps this a static-only factory.
 */
package app.camera.capability.vendor;

import app.camera.capability.DeviceCapability;
import app.camera.capability.variant.Resolution1440PCapability;

import com.dalterex.app.core.modules.camera.model.Device;

/**
 * The capability of the cameras of sp LIANTE.
 */
public final class VendorThreeCapability {
    private VendorThreeCapability() {
    }

    public static DeviceCapability create(Device dev) {
        return new Resolution1440PCapability(dev);
    }
}
