/*
 * Keeps one shared provider that caches the setting table for the device type it last saw.
 * `getInstance` creates the provider lazily, and `getTable` builds a table for an NVT or Jieli
 * device.
 */
package app.device.settings;

import app.base.settings.table.SettingTable;

import com.dalterex.app.core.modules.camera.model.Device;

public class SettingTableProvider {

    public static SettingTableProvider instance;
    public int devType;

    public SettingTable table;

    /**
     * The second null check inside the lock keeps two threads that both saw null from each
     * creating a provider.
     */
    public static SettingTableProvider getInstance() {
        if (instance == null) {
            synchronized (SettingTableProvider.class) {
                if (instance == null) {
                    instance = new SettingTableProvider();
                }
            }
        }
        return instance;
    }

    public SettingTable getTable(Device device) {
        // A table is rebuilt only when devType changes. A devType other than NVT or Jieli has no table:
        // null is returned.
        if (table == null || devType != device.devType) {
            devType = device.devType;
            switch (devType) {
                case Device.TYPE_NVT:
                    table = new StandardSettingTable(device);
                    break;
                case Device.TYPE_JIELI:
                    table = new DeviceSettingTable(device);
                    break;
                default:
                    // With a null table, the next call enters the switch again even when `devType`
                    // has not changed.
                    table = null;
                    break;
            }
        }
        return table;
    }
}
