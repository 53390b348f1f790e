package sdk.kit.app.core.device.impl.wifi;

import app.jieli.router.CameraProvider;

import com.dalterex.app.core.modules.camera.model.Device;

import sdk.kit.app.core.device.impl.wifi.jieli.protocol.DeviceConfig;

/**
 * What a camera supports, as its description says.
 */
public final class DeviceCaps {
    private DeviceCaps() {
    }

    /** The description of this device, or null when the connected camera described another. */
    static DeviceConfig configOf(Device device) {
        DeviceConfig config = CameraProvider.getInstance().config;
        return config != null && config.uuid != null && config.uuid.equals(device.devUuid) ? config : null;
    }

    /** The camera has described itself. */
    public static boolean isSupported(Device device) {
        return configOf(device) != null;
    }

    public static boolean hasTrack(Device device) {
        DeviceConfig config = configOf(device);
        return config != null && config.track;
    }

    public static boolean hasVideo(Device device) {
        DeviceConfig config = configOf(device);
        return config != null && config.video;
    }
}
