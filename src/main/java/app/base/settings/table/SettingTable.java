package app.base.settings.table;

import com.dalterex.app.core.modules.camera.model.Device;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The settings a kind of camera offers, by key, in the order they are shown.
 */
public abstract class SettingTable {
    public Device device;
    public final Map<String, SettingItem> items = new LinkedHashMap<>();

    public abstract void reset();
}
