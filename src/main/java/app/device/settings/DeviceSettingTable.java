/*
 * Builds the map of device settings for one device, with each item keyed by its code string. The
 * constructor stores the device and then fills the map. Which items are added depends on the
 * device's `sp` value. `reset` passes a reset to every item that was added.
 */
package app.device.settings;

import app.base.settings.table.SettingItem;
import app.base.settings.table.SettingTable;

import com.dalterex.app.R;
import com.dalterex.app.core.modules.camera.model.Device;

import java.util.Map;

public class DeviceSettingTable extends SettingTable {

    public DeviceSettingTable(Device device) {
        // The device has to be set before `initItems` runs, because `initItems` reads `device.sp`.
        this.device = device;
        initItems();
    }

    @Override
    public void reset() {
        // Only the items that `initItems` put in the map are reset, so the set of items differs by
        // `sp`.
        for (Map.Entry<String, SettingItem> itemEntry : items.entrySet()) {
            itemEntry.getValue().reset();
        }
    }

    public void initItems() {
        // The `sp` match ignores case, so "gkuvision" adds the same five switch and option items.
        if ("GKUVISION".equalsIgnoreCase(device.sp)) {// 后视录像 车灯属性
            items.put("0XD7C6", new SettingItem("0XD7C6", 9000, SettingItem.TYPE_SWITCH, R.string.setting_name_rear_flip, -1));
            items.put("0XD7C7", new SettingItem("0XD7C7", 9000, SettingItem.TYPE_SWITCH, R.string.setting_name_rear_mirror, -1));
            items.put("0XD7C8", new SettingItem("0XD7C8", 9000, SettingItem.TYPE_OPTION, R.string.setting_table_name_speaker_volume, -1, new String[]{"LOW", "MIDDLE", "HIGH"}));
            items.put("0XD7C9", new SettingItem("0XD7C9", 9000, SettingItem.TYPE_OPTION, R.string.setting_name_car_dark, -1, new String[]{"OFF", "ON", "AUTO"}));
            items.put("0XD7CA", new SettingItem("0XD7CA", 9000, SettingItem.TYPE_SWITCH, R.string.setting_name_car_plate, -1));
        }

        int SS_HIT = R.string.setting_table_name_sensor_sensitivity_hit;
        int SS_NAME = R.string.setting_table_name_sensor_sensitivity;
        // Every device gets this item with the options ordered OFF, HIGH, MIDDLE, LOW.
        items.put("0XD7B2", new SettingItem("0XD7B2", 9002, SettingItem.TYPE_OPTION, SS_NAME, SS_HIT, new String[]{"OFF", "HIGH", "MIDDLE", "LOW"}));
        if ("FH".equalsIgnoreCase(device.sp)) {// 停车监控
            // `put` on the same key replaces the earlier entry, so "FH" devices get the reversed
            // order OFF, LOW, MIDDLE, HIGH for this item.
            items.put("0XD7B2", new SettingItem("0XD7B2", 9002, SettingItem.TYPE_OPTION, SS_NAME, SS_HIT, new String[]{"OFF", "LOW", "MIDDLE", "HIGH"}));
            items.put("0XD7DB", new SettingItem("0XD7DB", 9002, SettingItem.TYPE_OPTION, R.string.setting_table_name_parking_security, R.string.setting_table_name_parking_security_hit, new String[]{"OFF", "LOW", "MIDDLE", "HIGH"}));
        }
        //停车监控
        items.put("0XD7B3", new SettingItem("0XD7B3", 9003, SettingItem.TYPE_SWITCH, R.string.setting_table_name_park_protect, -1));
        items.put("0XD7B5", new SettingItem("0XD7B5", 9003, SettingItem.TYPE_OPTION, R.string.setting_table_name_language, -1, new String[]{"English", "中文(简体)", "中文(繁體)"}));
    }


}
