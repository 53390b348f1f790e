package app.base.settings.support;

import com.dalterex.app.core.modules.camera.model.Device;

/**
 * Which settings a camera supports, from the options its parameters offer.
 */
public final class DeviceSupport {
    private DeviceSupport() {
    }

    public static boolean supportsAutoPowerOff(Device device) {
        String[] options = device.params.autoPowerOffDurationOptions;
        return options != null && options.length > 0;
    }
}
