package app.jieli.router;

import app.camera.capability.DeviceCapability;

import com.dalterex.app.core.modules.camera.model.Device;

import java.util.HashMap;
import java.util.Map;

/**
 * One capability per camera (by uuid): the one its sp calls for, else the base one.
 */
public final class CameraRegistry {
    private static final Map<String, DeviceCapability> cameras = new HashMap<>();

    private CameraRegistry() {
    }

    public static synchronized DeviceCapability getCamera(Device device) {
        DeviceCapability capability = cameras.get(device.devUuid);
        if (capability == null) {
            capability = DeviceCapability.createCapability(device);
            if (capability == null) {
                capability = new DeviceCapability(device);
            }
            cameras.put(device.devUuid, capability);
        }
        return capability;
    }
}
