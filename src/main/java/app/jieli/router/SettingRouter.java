package app.jieli.router;

import android.content.Context;

import app.camera.capability.DeviceCapability;

import com.dalterex.app.core.modules.camera.model.Device;

import sdk.kit.common.base.util.NamedTask;

/**
 * Loads a Jieli camera's settings: the options of its capability, then a subscription to each of
 * its topics, whose answers carry the values.
 */
public class SettingRouter {
    public SettingRouter(Context context) {
    }

    public void asynLoadingSetting(Device device) {
        new NamedTask("loading_setting") {
            @Override
            public void vrun() {
                DeviceCapability capability = CameraRegistry.getCamera(device);
                capability.initParams(device);
                capability.subscribeTopics(device);
            }
        }.start();
    }
}
