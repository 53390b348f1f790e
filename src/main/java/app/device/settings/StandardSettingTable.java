/*
 * Builds the settings map for NVT devices using the shorter `SettingItem` constructor, which takes
 * a code, a number and a name resource. The constructor stores the device before filling the map,
 * because one item depends on a device check. `reset` resets every item in the map.
 */
package app.device.settings;

import app.base.settings.support.DeviceSupport;
import app.base.settings.table.SettingItem;
import app.base.settings.table.SettingTable;

import com.dalterex.app.R;
import com.dalterex.app.core.modules.camera.model.Device;

import java.util.Map;

/**
 * 标准机型的设置项
 */
public class StandardSettingTable extends SettingTable {

    public StandardSettingTable(Device device) {
        // This assignment must come before `initItems`, which passes the device to
        // `DeviceSupport.supportsAutoPowerOff`.
        this.device = device;
        initItems();
    }

    @Override
    public void reset() {
        // The map holds exactly the items added by `initItems`, so this loop resets 16 items, or
        // 17 when auto power-off is supported.
        for (Map.Entry<String, SettingItem> itemEntry : items.entrySet()) {
            itemEntry.getValue().reset();
        }
    }

    /**
     * Each code string is used both as the map key and as the item's first argument. All keys here
     * are distinct, so no `put` replaces an earlier one.
     */
    public void initItems() {
        //延时摄影
        items.put("2040", new SettingItem("2040", 9000, R.string.setting_name_time_lapse));
        //自动循环录影
        items.put("9036", new SettingItem("9036", 9000, R.string.setting_table_name_cycle_rec));
        //自动翻转
        items.put("9034", new SettingItem("9034", 9002, R.string.setting_name_sensor_roate));
        // 自动待机
        if (DeviceSupport.supportsAutoPowerOff(device)) {
            // Devices that fail this check get no item under "3007".
            items.put("3007", new SettingItem("3007", 9002, R.string.setting_name_auto_poweroff));
        }

        //快捷键录像
        items.put("9008", new SettingItem("9008", 9002, R.string.setting_name_quick_rec));
        //振动提醒
        items.put("9144", new SettingItem("9144", 9002, R.string.setting_name_vibration_reminder));
        //延时拍照
        items.put("9010", new SettingItem("9010", 9001, R.string.setting_name_delay_shapshot));
        //连拍
        items.put("9015", new SettingItem("9015", 9001, R.string.setting_name_count_shapshot));
        //拍照尺寸
        items.put("9037", new SettingItem("9037", 9001, R.string.setting_name_capture_size));
        //测光模式
        items.put("9018", new SettingItem("9018", 9001, R.string.setting_name_test_light));
        //时间印记
        items.put("9020", new SettingItem("9020", 9001, R.string.setting_table_name_capture_osditem));
        //感光度
        items.put("1009", new SettingItem("1009", 9001, R.string.setting_table_name_capture_iso));
        //白平衡
        items.put("1007", new SettingItem("1007", 9001, R.string.setting_table_name_capture_whitebalance));
        //清晰度
        items.put("1006", new SettingItem("1006", 9001, R.string.setting_table_name_capture_sharpness));
        //分辨率
        items.put("9031", new SettingItem("9031", 9001, R.string.setting_table_name_capture_res));
        //可视范围
        items.put("9038", new SettingItem("9038", 9000, R.string.setting_table_name_fov));
    }
}
