/*
 * Checks the settings screen's rows against Jieli and NVT cameras in the harness, and single
 * ConfigTableView rows built from an attribute set. The screen tests open settings, change a row's
 * control and wait for the camera's fields or request log to change. The row tests set a type,
 * divider style or state, then read back which child views show and what they hold. row builds
 * every standalone row in a plain activity with the same name and next icon; only the line style
 * and gravity attributes vary.
 */
package com.dalterex.app.ui.widget.config;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;

import app.base.settings.table.SettingItem;
import app.device.settings.SettingTableProvider;

import com.dalterex.app.CameraHarness;
import com.dalterex.app.R;
import com.dalterex.app.ui.activity.SettingsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * Settings rows and the settings screen.
 */
@RunWith(RobolectricTestRunner.class)
public class ConfigTableViewTest {
    /**
     * A bare activity gives the standalone rows their context and string resources.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    /**
     * Counts the row click-listener calls in switchRowsReportOnce.
     */
    private int reports;

    private ConfigTableView row(String lineStyle, String lineGravity) {
        return new ConfigTableView(activity, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.tableLineStyle, lineStyle).addAttribute(R.attr.tableLineGravity, lineGravity)
                .addAttribute(R.attr.tableNextIcon, "@drawable/table_next").addAttribute(R.attr.tableName, "Name")
                .build());
    }

    @Test
    public void settingsScreenShowsARowPerItem() throws Exception {
        CameraHarness h = new CameraHarness();
        try {
            h.startJieli();
            SettingsActivity screen = Robolectric.buildActivity(SettingsActivity.class).setup().get();
            // A directly opened Jieli settings screen has three rows: first sensor sensitivity,
            // with a hint and a four-option spinner, then a switch row without a hint.
            assertEquals(3, screen.rows.getChildCount());
            ConfigTableView sensor = (ConfigTableView) screen.rows.getChildAt(0);
            assertEquals(activity.getString(R.string.setting_table_name_sensor_sensitivity), sensor.nameView.getText().toString());
            assertEquals(View.VISIBLE, sensor.hintView.getVisibility());
            assertEquals(View.VISIBLE, sensor.optionSpinner.getVisibility());
            assertEquals(4, sensor.optionSpinner.getAdapter().getCount());
            ConfigTableView park = (ConfigTableView) screen.rows.getChildAt(1);
            assertEquals(View.VISIBLE, park.switchButton.getVisibility());
            assertEquals(View.GONE, park.hintView.getVisibility());
        } finally {
            h.stop();
        }
    }

    private SettingsActivity open(CameraHarness h) {
        h.main.get().findViewById(R.id.main_settings).performClick();
        // Opening from the main screen's settings button gives the screen the intent the app
        // built.
        return Robolectric.buildActivity(SettingsActivity.class, shadowOf(h.main.get()).getNextStartedActivity()).setup().get();
    }

    @Test
    public void jieliEntryLeaveAndReset() throws Exception {
        CameraHarness h = new CameraHarness();
        try {
            h.startJieli();
            SettingsActivity screen = open(h);
            // The camera's inSettings flag goes up once the screen has told it settings are open,
            // and it drops again after the screen finishes.
            CameraHarness.await(() -> h.camera.jieli.inSettings);
            // The item is looked up by its key in the provider's shared table.
            SettingItem sensor = SettingTableProvider.getInstance().table.items.get("0XD7B2");
            assertEquals("laid out, not chosen", -1, sensor.value);
            View row = screen.rows.getChildAt(0);
            ((ConfigTableView) row).optionSpinner.setSelection(2);
            // The spinner choice reaches the item through the main looper, so one second of its
            // clock is run before the value is read.
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            assertEquals(2, sensor.value);
            // Reset asks for confirmation, then sends SYSTEM_DEFAULT and rebuilds the rows; a new
            // first row and the sensor back at -1 show that it is done.
            screen.findViewById(R.id.settings_reset).performClick();
            ShadowDialog.getLatestDialog().findViewById(R.id.dialog_confirm).performClick();
            CameraHarness.await(() -> screen.rows.getChildAt(0) != row);
            assertEquals(-1, sensor.value);
            assertTrue(h.camera.jieli.requests.contains("SYSTEM_DEFAULT"));
            screen.finish();
            CameraHarness.await(() -> !h.camera.jieli.inSettings);
        } finally {
            h.stop();
        }
    }

    @Test
    public void nvtWifiNameRow() throws Exception {
        CameraHarness h = new CameraHarness();
        try {
            h.startNvt();
            SettingsActivity screen = open(h);
            // On the NVT screen the Wi-Fi name row is second from the end; its dialog's view is
            // the EditText.
            screen.rows.getChildAt(screen.rows.getChildCount() - 2).performClick();
            AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
            ((EditText) shadowOf(ask).getView()).setText("CAR");
            ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            CameraHarness.await(() -> "CAR".equals(h.camera.wifiName));
        } finally {
            h.stop();
        }
    }

    @Test
    public void refusedFormatToastsAndRowsListTheCameraCards() throws Exception {
        CameraHarness h = new CameraHarness();
        try {
            // A card is added before connecting, so the storage spinner starts with one more
            // option; choosing index 2 must set the camera's selectedCard to 3.
            h.camera.cards.add(new String[]{"C", "USB", "500", "1000", "3", ""});
            h.startNvt();
            SettingsActivity screen = open(h);
            // Storage is the fifth row from the end, and the format row is two rows below it.
            int storageAt = screen.rows.getChildCount() - 5;
            ((ConfigTableView) screen.rows.getChildAt(storageAt)).optionSpinner.setSelection(2);
            CameraHarness.await(() -> h.camera.selectedCard == 3);
            // The card is removed from the camera before formatting, so the format is refused with
            // a toast and the storage spinner then lists only two cards.
            h.camera.cards.remove(2);
            screen.rows.getChildAt(storageAt + 2).performClick();
            ShadowDialog.getLatestDialog().findViewById(R.id.dialog_confirm).performClick();
            CameraHarness.await(() -> ShadowToast.getTextOfLatestToast() != null);
            assertEquals(activity.getString(R.string.settings_command_failed), ShadowToast.getTextOfLatestToast());
            assertEquals(2, ((ConfigTableView) screen.rows.getChildAt(storageAt)).optionSpinner.getCount());
        } finally {
            h.stop();
        }
    }

    @Test
    public void eachTypeShowsItsOneControl() {
        ConfigTableView row = row("1", "0");
        View[] controls = {row.valueTextView, row.switchButton, row.optionSpinner, row.iconView};
        // Types 0 to 3 match the four controls one to one, in array order, and none of them shows
        // the seek bar.
        for (int type = 0; type < 4; type++) {
            row.setType(type);
            for (int i = 0; i < controls.length; i++) {
                assertEquals("type " + type, i == type ? View.VISIBLE : View.GONE, controls[i].getVisibility());
            }
            assertEquals(View.GONE, row.seekBarLayout.getVisibility());
        }
        // The seek bar type also shows the value text, but without an end icon.
        row.setType(ConfigTableView.TYPE_SEEKBAR);
        assertEquals(View.VISIBLE, row.seekBarLayout.getVisibility());
        assertEquals(View.VISIBLE, row.valueTextView.getVisibility());
        assertNull(row.valueTextView.getCompoundDrawablesRelative()[2]);
        // Side icons are placed in the seek bar layout, the left one at child 0 and the right one
        // at child 2.
        row.setSeekBarLeftIcon(R.drawable.seekbar_thumb);
        assertSame(row.seekBarLeftIcon, row.seekBarLayout.getChildAt(0));
        row.setSeekBarRightIcon(R.drawable.seekbar_thumb);
        assertSame(row.seekBarRightIcon, row.seekBarLayout.getChildAt(2));
    }

    @Test
    public void dividerStyleAndGravity() {
        // Style 2 with gravity 1 gives a full-width bottom divider with no start margin; style 1
        // with gravity 0 gives an indented one not aligned to the bottom; style 0 gives zero
        // width.
        RelativeLayout.LayoutParams full = (RelativeLayout.LayoutParams) row("2", "1").dividerLine.getLayoutParams();
        assertEquals(RelativeLayout.LayoutParams.MATCH_PARENT, full.width);
        assertEquals(0, full.getMarginStart());
        assertEquals(RelativeLayout.TRUE, full.getRules()[RelativeLayout.ALIGN_PARENT_BOTTOM]);
        RelativeLayout.LayoutParams aligned = (RelativeLayout.LayoutParams) row("1", "0").dividerLine.getLayoutParams();
        assertTrue(aligned.getMarginStart() > 0);
        assertEquals(0, aligned.getRules()[RelativeLayout.ALIGN_PARENT_BOTTOM]);
        assertEquals("none: zero width", 0, row("0", "0").dividerLine.getLayoutParams().width);
    }

    @Test
    public void switchRowsReportOnce() {
        ConfigTableView row = row("1", "0");
        // In full-area mode the switch itself is disabled, and a row tap toggles it and calls the
        // listener once.
        row.setType(ConfigTableView.TYPE_SWITCH);
        row.setOnClickListener(v -> reports++);
        assertFalse("full area: the switch takes no taps", row.switchButton.isEnabled());
        row.performClick();
        assertTrue(row.isSwitchChecked());
        assertEquals(1, reports);

        // With full area off, a row tap neither toggles nor reports; only a tap on the switch does
        // both.
        row.setSwitchFullArea(false);
        row.performClick();
        assertTrue("a row tap no longer toggles", row.isSwitchChecked());
        assertEquals(1, reports);
        row.switchButton.performClick();
        assertFalse(row.isSwitchChecked());
        assertEquals(2, reports);
    }

    @Test
    public void disableAndOnlyShow() {
        ConfigTableView row = row("1", "0");
        row.setTableViewDisable(false, ConfigTableView.TYPE_TEXT);
        assertTrue("enabling an enabled row changes nothing", row.isEnabled());
        row.setText("value");
        // Disabling puts the unsupported text in the value view and removes its end icon; a
        // disabled switch row hides the switch and shows the value text instead, and enabling
        // brings the switch back.
        row.setTableViewDisable(true, ConfigTableView.TYPE_TEXT);
        assertEquals(activity.getString(R.string.comm_unsupport), row.valueTextView.getText().toString());
        assertNull(row.valueTextView.getCompoundDrawablesRelative()[2]);
        assertFalse(row.isEnabled());

        ConfigTableView switchRow = row("1", "0");
        switchRow.setType(ConfigTableView.TYPE_SWITCH);
        switchRow.setTableViewDisable(true, ConfigTableView.TYPE_SWITCH);
        assertEquals(View.GONE, switchRow.switchButton.getVisibility());
        assertEquals(View.VISIBLE, switchRow.valueTextView.getVisibility());
        switchRow.setTableViewDisable(false, ConfigTableView.TYPE_SWITCH);
        assertEquals(View.VISIBLE, switchRow.switchButton.getVisibility());

        ConfigTableView shown = row("1", "0");
        assertNotNull(shown.valueTextView.getCompoundDrawablesRelative()[2]);
        // Show-only removes the end icon; turning it off puts back the same nextIcon drawable.
        shown.setTableViewOnlyShow(true);
        assertNull(shown.valueTextView.getCompoundDrawablesRelative()[2]);
        shown.setTableViewOnlyShow(false);
        assertSame(shown.nextIcon, shown.valueTextView.getCompoundDrawablesRelative()[2]);
    }
}
