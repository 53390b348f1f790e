/*
 * Builds the connected camera's settings screen from its settings table and sends changes and
 * resets back to the camera. onCreate reads service.curConnectedDevice once. Without a device it
 * shows a single notice and hides the reset button. Otherwise it fetches the table, opens the
 * camera's settings mode through the router when there is one, and draws the rows. showRows
 * rebuilds every row from table and device.params, and runs again after a reset or after an NVT
 * command that is followed by a re-read. Camera work runs on BackgroundTask pool threads and
 * reports back on the main thread, with a toast on failure.
 */
package com.dalterex.app.ui.activity;

import android.app.AlertDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.base.settings.table.SettingItem;
import app.base.settings.table.SettingTable;
import app.camera.api.ResponseParser;
import app.device.settings.SettingTableProvider;

import core.command.CommandResult;
import core.command.XmlCommandResult;

import lib.sdk.common.base.toast.ToastUtil;
import lib.sdk.common.base.util.async.BackgroundTask;
import lib.sdk.core.ui.helper.DialogFactory;
import lib.sdk.core.ui.widget.dialog.ConfirmDialog;

import com.dalterex.app.R;
import com.dalterex.app.core.custom.api.AbsApi;
import com.dalterex.app.core.modules.base.DalterexSDK;
import com.dalterex.app.core.modules.camera.AbsDeviceRouter;
import com.dalterex.app.core.modules.camera.model.Device;
import com.dalterex.app.core.modules.camera.model.DeviceParamInfo;
import com.dalterex.app.core.modules.camera.service.CameraService;
import com.dalterex.app.ui.activity.abs.BaseActivity;
import com.dalterex.app.ui.widget.config.ConfigTableView;

import org.json.JSONObject;

import java.util.Collections;

import sdk.kit.common.base.util.NamedTask;

import static com.dalterex.app.core.custom.api.AbsApi.*;

/**
 * The connected camera's settings: one row per item of its settings table, an NVT camera's storage
 * and Wi-Fi rows after them, and a button that resets the camera's settings.
 */
public class SettingsActivity extends BaseActivity {
    /**
     * Holds every row; showRows empties it first, so each redraw starts from nothing.
     */
    public LinearLayout rows;
    private final CameraService service = DalterexSDK.getModule(CameraService.class);
    /**
     * Fixed in onCreate; it is null only on the no-camera path, which returns before table or any
     * row handler is set.
     */
    private Device device;
    /**
     * Switch and option rows write the chosen values straight into this table's items.
     */
    private SettingTable table;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        rows = findViewById(R.id.settings_rows);
        device = service.curConnectedDevice;
        // With no camera there is nothing to read or reset, so the screen stops here and table
        // stays null; showRows must not run on this path.
        if (device == null) {
            TextView none = new TextView(this);
            none.setText(R.string.settings_no_camera);
            rows.addView(none);
            findViewById(R.id.settings_reset).setVisibility(View.GONE);
            return;
        }
        table = SettingTableProvider.getInstance().getTable(device);
        // Opens the camera's settings mode before the rows are drawn; finish sends the matching
        // false.
        intoSettingUi(true);
        findViewById(R.id.settings_reset).setOnClickListener(v -> confirm("RESET_DLG",
                R.string.settings_reset_confirm, R.string.settings_reset, this::reset));
        showRows();
    }

    @Override
    public void finish() {
        // intoSettingUi does nothing when device is null, so this close notice is skipped on the
        // no-camera path.
        intoSettingUi(false);
        super.finish();
    }

    /** Tells a Jieli camera that its settings screen opens or closes. */
    private void intoSettingUi(boolean isForward) {
        AbsDeviceRouter router = service.deviceRouter;
        if (router != null && device != null) {
            // The router call goes out to the camera, so it runs on its own task thread, and the
            // activity does not wait for it.
            new NamedTask("into_setting") {
                @Override
                public void vrun() {
                    router.intoSettingUi(device, isForward);
                }
            }.start();
        }
    }

    private void showRows() {
        rows.removeAllViews();
        // Rows follow the iteration order of table.items. A switch stores 1 for on and 0 for off,
        // and an option row stores the chosen position as item.value.
        for (SettingItem item : table.items.values()) {
            if (item.type == SettingItem.TYPE_SWITCH) {
                ConfigTableView row = addRow(item.nameResId, item.hintResId, ConfigTableView.TYPE_SWITCH);
                row.setChecked(item.value == 1);
                // On click, copies the row's switch state into the item: checked gives 1,
                // unchecked gives 0.
                row.setOnClickListener(v -> item.value = row.isSwitchChecked() ? 1 : 0);
            } else {
                addRow(item.nameResId, item.hintResId, ConfigTableView.TYPE_OPTION)
                        .setOptions(item.options, item.value, position -> item.value = position);
            }
        }
        // Only NVT cameras get the storage and Wi-Fi rows, after the table's rows.
        if (device.devType == Device.TYPE_NVT) {
            addNvtRows();
        }
    }

    private ConfigTableView addRow(int nameResId, int hintResId, int type) {
        // The row is inflated against rows for its layout params but not attached, so the addView
        // below adds it exactly once.
        ConfigTableView row = (ConfigTableView) LayoutInflater.from(this).inflate(R.layout.settings_row, rows, false);
        row.setName(getString(nameResId));
        // The storage and Wi-Fi rows pass -1, and any id not above 0 means the row has no hint.
        row.setHint(hintResId > 0 ? getString(hintResId) : null);
        row.setType(type);
        rows.addView(row);
        return row;
    }

    /** Storage (when the camera listed its cards) and Wi-Fi. */
    private void addNvtRows() {
        DeviceParamInfo params = device.params;
        if (params.sdcardLabels != null) {
            // the cards as drawn: a re-read replaces the arrays, and the rows send what they show
            String[] options = params.sdcardOptions;
            ConfigTableView storage = addRow(R.string.settings_storage, -1, ConfigTableView.TYPE_OPTION);
            // Picking label i sends options[i]. No re-read follows, so the rows are not redrawn.
            storage.setOptions(params.sdcardLabels, 0, i -> send(Manage_Sdcard_Select, options[i], null));
            addRow(R.string.settings_default_storage, -1, ConfigTableView.TYPE_OPTION).setOptions(params.sdcardLabels, 0,
                    i -> send(Manage_Sdcard_SetDefault, options[i], null));
            // Formatting targets the card picked in the storage row above. It then re-reads the
            // card list, which redraws all rows.
            addRow(R.string.settings_format, -1, ConfigTableView.TYPE_TEXT).setOnClickListener(v -> confirm("FORMAT_DLG",
                    R.string.settings_format_confirm, R.string.settings_format, () -> send(Manage_Sdcard_Format,
                            options[storage.optionSpinner.getSelectedItemPosition()], Manage_Sdcard_List)));
        }
        // The text typed here is sent under "username": typing cam1 sends {"username":"cam1"}. The
        // password row below uses "password".
        addRow(R.string.settings_wifi_name, -1, ConfigTableView.TYPE_TEXT).setOnClickListener(
                v -> askText(R.string.settings_wifi_name, Manage_Wifi_Name, "username"));
        addRow(R.string.settings_wifi_password, -1, ConfigTableView.TYPE_TEXT).setOnClickListener(
                v -> askText(R.string.settings_wifi_password, Manage_Wifi_Password, "password"));
    }

    private void confirm(String tag, int messageResId, int confirmResId, Runnable job) {
        final ConfirmDialog dialog = DialogFactory.create(this, getString(messageResId), tag);
        dialog.setConfirmText(getString(confirmResId));
        dialog.setConfirmColor(R.color.color_front_warn);
        dialog.setOnConfirmListener(v -> {
            // The job runs on the main thread, and only from the confirm listener, after the
            // dialog is dismissed.
            dialog.dismiss();
            job.run();
        });
        dialog.show(this);
    }

    /** One text field; OK sends the text as the command's key. */
    private void askText(int titleResId, AbsApi api, String key) {
        // Cancel sends nothing. OK sends a JSON object with one entry and no follow-up read, so
        // the rows stay as drawn.
        EditText field = new EditText(this);
        new AlertDialog.Builder(this).setTitle(titleResId).setView(field)
                .setNegativeButton(R.string.comm_btn_cancel, null)
                .setPositiveButton(android.R.string.ok, (d, which) -> send(api,
                        new JSONObject(Collections.singletonMap(key, field.getText().toString())), null))
                .show();
    }

    /**
     * Sends an NVT command off the main thread, then reads the api then (when given) and redraws the rows; a toast
     * tells a failure: the command didn't reach the camera, or the camera's reply status is below 0.
     */
    private void send(AbsApi api, Object param, AbsApi then) {
        new BackgroundTask<Object, CommandResult>() {
            @Override
            public CommandResult doInBackground(Object unused) {
                CommandResult ret = service.invoke(api, param);
                // The follow-up read runs on the same pool thread straight after the command,
                // whatever the command's outcome, and its result is ignored.
                if (then != null) {
                    service.invoke(then, null);
                }
                return ret;
            }

            @Override
            public void onPostExecute(CommandResult ret) {
                // A reply fails when errCode is not 0, or when it is XML and its parsed status is
                // below 0. A successful non-XML reply is taken as is.
                if (!ret.isSuccess() || ret instanceof XmlCommandResult
                        && ResponseParser.getStatus((XmlCommandResult) ret) < 0) {
                    ToastUtil.show(R.string.settings_command_failed);
                }
                // Only commands with a follow-up read redraw, because only the re-read brings new
                // device.params.
                if (then != null) {
                    showRows();
                }
            }
        }.execute();
    }

    /** The camera's factory reset (where it has a router), the table's reset and a reload of the settings. */
    private void reset() {
        new BackgroundTask<Object, Boolean>() {
            @Override
            public Boolean doInBackground(Object unused) {
                AbsDeviceRouter router = service.deviceRouter;
                // With no router, the camera is not asked and only the local table resets. With a
                // router, a failed camera reset returns false before the table is touched.
                if (router != null && !router.restoreFactorySettings(device).isSuccess()) {
                    return false;
                }
                table.reset();
                if (router != null) {
                    // After the local reset, asks the router to load the settings from the camera
                    // again.
                    router.settingRouter.asynLoadingSetting(device);
                }
                return true;
            }

            @Override
            public void onPostExecute(Boolean done) {
                // A successful reset redraws from the reset table; a failure leaves the rows and
                // shows the failure toast.
                if (done) {
                    showRows();
                } else {
                    ToastUtil.show(R.string.settings_command_failed);
                }
            }
        }.execute();
    }
}
