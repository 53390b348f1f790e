package com.dalterex.app.ui.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.base.settings.table.SettingItem;
import app.base.settings.table.SettingTable;
import app.device.settings.SettingTableProvider;

import com.dalterex.app.R;
import com.dalterex.app.core.modules.base.DalterexSDK;
import com.dalterex.app.core.modules.camera.model.Device;
import com.dalterex.app.core.modules.camera.service.CameraService;
import com.dalterex.app.ui.widget.config.ConfigTableView;

/**
 * The connected camera's settings: one row per item of its settings table.
 */
public class SettingsActivity extends Activity {
    public LinearLayout rows;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        rows = findViewById(R.id.settings_rows);
        Device device = DalterexSDK.getModule(CameraService.class).curConnectedDevice;
        if (device == null) {
            TextView none = new TextView(this);
            none.setText(R.string.settings_no_camera);
            rows.addView(none);
            return;
        }
        SettingTable table = SettingTableProvider.getInstance().getTable(device);
        for (SettingItem item : table.items.values()) {
            rows.addView(row(item));
        }
    }

    private ConfigTableView row(SettingItem item) {
        ConfigTableView row = (ConfigTableView) LayoutInflater.from(this).inflate(R.layout.settings_row, rows, false);
        row.setName(getString(item.nameResId));
        row.setHint(item.hintResId > 0 ? getString(item.hintResId) : null);
        if (item.type == SettingItem.TYPE_SWITCH) {
            row.setType(ConfigTableView.TYPE_SWITCH);
            row.setChecked(item.value == 1);
            row.setOnClickListener(v -> item.value = row.isSwitchChecked() ? 1 : 0);
        } else {
            row.setType(ConfigTableView.TYPE_OPTION);
            row.optionSpinner.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, item.options));
            if (item.value >= 0) {
                row.optionSpinner.setSelection(item.value);
            }
            row.optionSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, android.view.View view, int position, long id) {
                    item.value = position;
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
            });
        }
        return row;
    }
}
