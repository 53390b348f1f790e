package sdk.kit.app.core.device.impl.wifi;

import com.dalterex.app.core.modules.camera.model.Device;

import sdk.kit.app.core.device.impl.wifi.jieli.protocol.DeviceConfig;

/**
 * Behaviour flags of a camera, as its description says.
 */
public final class DeviceFlags {
    private DeviceFlags() {
    }

    /** Files are removed from the camera once downloaded. */
    public static boolean needsCleanup(Device device) {
        DeviceConfig config = DeviceCaps.configOf(device);
        return config != null && config.cleanup;
    }

    /** The camera serves several downloads at once. */
    public static boolean supportsConcurrentDownload(Device device) {
        DeviceConfig config = DeviceCaps.configOf(device);
        return config != null && config.concurrentDownload;
    }
}
