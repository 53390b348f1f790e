package com.dalterex.app.core.modules.camera;

import android.content.Context;
import android.content.SharedPreferences;

import com.dalterex.app.core.modules.camera.model.Device;

/**
 * The cameras the app has logged in to: the last login time of each (preferences "device_logins").
 */
public class DeviceDao {
    private final SharedPreferences prefs;

    public DeviceDao(Context context) {
        prefs = context.getSharedPreferences("device_logins", Context.MODE_PRIVATE);
    }

    public void updateLastLoginByBssid(Device device) {
        prefs.edit().putLong(device.devUuid, device.lastAccessDate).apply();
    }
}
