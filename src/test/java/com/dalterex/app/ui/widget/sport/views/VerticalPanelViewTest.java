/*
 * Tests the sport panel of the launched main activity under Robolectric, feeding it GPS fixes in
 * two ways. The push helper sends an RMC sentence as event 14 over the harness camera's event
 * channel, so the first check after it has to await the asynchronous update. The post helper hands
 * a GpsData straight to the default EventBus, and the checks that follow run at once. Before each
 * test the harness is started and the panel is looked up by id, and after each test it is stopped.
 * Map checks go through the PlainMap adapter, which records what the panel told the map to load,
 * draw and aim at.
 */
package com.dalterex.app.ui.widget.sport.views;

import android.view.View;

import app.camera.api.handler.NvtCameraTest;
import app.gps.model.GpsData;

import com.dalterex.app.CameraHarness;
import com.dalterex.app.R;
import com.dalterex.app.core.AppMode;
import com.dalterex.app.core.fw.msg.CameraEBusMsg;
import com.dalterex.app.core.modules.base.DalterexSDK;
import com.dalterex.app.ui.activity.MainActivity;
import com.dalterex.app.ui.activity.OfflineBaiduMapActivity;
import com.dalterex.app.ui.activity.OfflineGoogleMapActivity;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import sdk.common.app.core.libs.maps.geo.GeoPoint;
import sdk.common.app.core.libs.maps.geo.MapCameraUpdate;
import standin.PlainMap;

import static com.dalterex.app.CameraHarness.await;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * The sport panel of the launcher activity, fed by the camera stand-in's GPS pushes (or, for the
 * display rules, by the same GPS messages posted directly).
 */
@RunWith(RobolectricTestRunner.class)
public class VerticalPanelViewTest {
    /**
     * JUnit builds a new instance for each test, so each test gets its own harness.
     */
    private final CameraHarness h = new CameraHarness();
    private MainActivity main;
    private VerticalPanelView panel;

    @Before
    public void start() throws Exception {
        // main and the panel are read only after startNvt returns, and every test relies on both.
        h.startNvt();
        main = h.main.get();
        panel = main.findViewById(R.id.sport_panel);
    }

    @After
    public void stop() {
        // @After runs even when a test fails, so the harness is stopped either way.
        h.stop();
    }

    @Test
    public void pushedFixesDriveSpeedMapAndButtons() throws Exception {
        // The cast fails with ClassCastException if the panel holds any other adapter type.
        PlainMap map = (PlainMap) panel.mapAdapter;
        assertEquals(View.GONE, panel.getVisibility());
        assertEquals("0 km/h", panel.speedTitleText.getText().toString());
        // The latitude is in ddmm.mmm form. The needle check below expects 22.4 knots, which is
        // 22.4 * 1.852 = 41.48 km/h and shows as "41 km/h".
        push("120000", 4807.038);
        // The fix arrives over a socket, so the test polls for it instead of asserting at once.
        await(() -> panel.gpsData != null);
        assertEquals(View.VISIBLE, panel.getVisibility());
        assertEquals("41 km/h", panel.speedTitleText.getText().toString());
        assertEquals("41 km/h", panel.speedCycleText.getText().toString());
        // The dial spans 240 degrees for 0 to 200 km/h, starting at 150: 150 + 240 * 41.48 / 200 =
        // 199.78.
        assertEquals(150 + 240 * 22.4f * 1.852f / 200, panel.speedPanel.needleAngle, 0.01);
        assertFalse("a hidden map does not load", map.loaded);

        panel.modeButton.performClick();
        assertEquals(View.VISIBLE, panel.mapView.getVisibility());
        assertEquals(View.VISIBLE, panel.findViewById(R.id.ll_panel_osd_map).getVisibility());
        assertEquals(View.VISIBLE, panel.findViewById(R.id.ll_speed_bar).getVisibility());
        assertEquals(View.GONE, panel.findViewById(R.id.ll_panel_osd_nor).getVisibility());
        // Runs the tasks posted on the main looper, which is where the now visible map gets
        // loaded.
        ShadowLooper.idleMainLooper();
        assertTrue(map.loaded);
        // This fix lies 0.002 minutes of latitude north of the first one.
        push("120001", 4807.040);
        await(() -> map.markers.size() == 1);
        // The fix's GeoPoint is kept so that later checks can compare by identity.
        GeoPoint second = panel.gpsData.position;
        // the line holds the first fix twice, then the second
        assertEquals(3, map.polylines.get(0).points.size());
        assertSame(second, map.markers.get(0).position);
        assertEquals(R.drawable.gps_icon_coordinate, map.markers.get(0).icon);
        assertSame(second, map.camera.target);
        assertEquals(15f, map.camera.zoom, 0);
        assertEquals(84.4f, map.camera.bearing, 1e-3);

        // Moves the map the way a user would, to zoom 12 away from the track, before the next fix.
        map.animateCamera(MapCameraUpdate.create().zoom(12f).target(new GeoPoint(1, 1)), 0);
        push("120002", 4807.042);
        // Waits until the panel holds a new GeoPoint object, which only the third fix can supply.
        await(() -> panel.gpsData.position != second);
        assertEquals(4, map.polylines.get(0).points.size());
        assertSame(panel.gpsData.position, map.markers.get(0).position);
        assertEquals("the user's zoom is kept", 12f, map.camera.zoom, 0);

        // The view is moved away again so the location button has something to recentre.
        map.animateCamera(MapCameraUpdate.create().zoom(10f).target(new GeoPoint(1, 1)), 0);
        panel.findViewById(R.id.iv_location).performClick();
        assertSame(panel.gpsData.position, map.camera.target);
        assertEquals(10f, map.camera.zoom, 0);

        // The default locale leads to the first offline map screen, and getNextStartedActivity
        // consumes the recorded intent.
        panel.findViewById(R.id.iv_offline).performClick();
        assertEquals(OfflineGoogleMapActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        // A second click on the mode button returns to the plain panel and leaves the map paused.
        panel.modeButton.performClick();
        assertEquals(View.GONE, panel.mapView.getVisibility());
        assertEquals(View.VISIBLE, panel.findViewById(R.id.ll_panel_osd_nor).getVisibility());
        assertFalse(map.resumed);
    }

    @Test
    public void satellitesAltitudeSensorAndUnitRules() {
        // Satellite counts at the icon boundaries: 0 gives icon 0, 3 gives icon 1, 8 gives icon 2
        // and 9 gives icon 3.
        int[] sats = {0, 3, 8, 9};
        int[] icons = {R.drawable.gps_icon_signal_0, R.drawable.gps_icon_signal_1,
                R.drawable.gps_icon_signal_2, R.drawable.gps_icon_signal_3};
        // The rise total is 100 to 120 (+20), then 120 to 110 (a fall, ignored), then 110 to 130
        // (+20), giving 40.
        float[] altitudes = {100, 120, 110, 130};
        assertEquals(View.GONE, panel.altitudeCurrentLayout.getVisibility());
        for (int i = 0; i < 4; i++) {
            // A sensor value of -999 marks the reading as absent, which keeps the sensor layout
            // hidden. The assertions follow the post directly because they expect delivery before
            // post returns.
            post(fix(altitudes[i], sats[i], -999f, 50f));
            assertEquals(View.VISIBLE, panel.gpsStatusIcon.getVisibility());
            assertEquals(icons[i], shadowOf(panel.gpsStatusIcon.getBackground()).getCreatedFromResId());
        }
        assertEquals("130", panel.altitudeCurrentText.getText().toString());
        assertEquals("only rises count", "40", panel.altitudeUpText.getText().toString());
        assertEquals(View.VISIBLE, panel.altitudeUpLayout.getVisibility());
        assertEquals(View.GONE, panel.sensorSpeedLayout.getVisibility());

        // Writes the unit straight into the shared config, so the next fix is shown in mph.
        DalterexSDK.configMgr.config.speedUnit = "mph";
        // Altitude -1 shows "-", satellites -999 make the icon INVISIBLE rather than GONE, and
        // sensor 0.46 rounds to "0.5". 100 km/h is 62.137 mph, so the needle sits at 150 + 240 *
        // 62.137 / 200 = 224.56.
        post(fix(-1f, -999, 0.46f, 100f));
        assertEquals(View.INVISIBLE, panel.gpsStatusIcon.getVisibility());
        assertEquals("-", panel.altitudeCurrentText.getText().toString());
        assertEquals("-", panel.altitudeUpText.getText().toString());
        assertEquals(View.VISIBLE, panel.sensorSpeedLayout.getVisibility());
        assertEquals("0.5", panel.sensorSpeedText.getText().toString());
        assertEquals("62 mph", panel.speedTitleText.getText().toString());
        assertEquals(150 + 240 * 62.137f / 200, panel.speedPanel.needleAngle, 0.01);
        // A speed of -999 is no reading, and an altitude of 100 following the unknown -1 adds no
        // rise.
        post(fix(100f, 9, -999f, -999f));
        assertEquals("no speed keeps the texts", "62 mph", panel.speedCycleText.getText().toString());
        assertEquals("no rise from the unknown altitude", "40", panel.altitudeUpText.getText().toString());

        // The panel is built after the mode is set, so its constructor already sees wolfbox.
        DalterexSDK.appMode = AppMode.wolfbox;
        VerticalPanelView sparse = new VerticalPanelView(main);
        post(fix(100f, 9, 0.5f, 50f));
        assertEquals(View.GONE, sparse.altitudeCurrentLayout.getVisibility());
        assertEquals(View.GONE, sparse.altitudeUpLayout.getVisibility());
        assertEquals(View.GONE, sparse.sensorSpeedLayout.getVisibility());
    }

    @Test
    @Config(qualifiers = "zh-rCN")
    public void offlineButtonOpensTheScreenOfTheRegionsMapType() {
        panel.findViewById(R.id.iv_offline).performClick();
        assertEquals(OfflineBaiduMapActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Longitude and status 'A' are fixed, and only the time and latitude change between fixes.
     */
    private void push(String hhmmss, double lat) throws Exception {
        h.camera.pushNvt(14, new JSONObject().put("gnrmc", NvtCameraTest.rmc(hhmmss, lat, 1131.000, 'A')));
    }

    private static void post(GpsData data) {
        EventBus.getDefault().post(new CameraEBusMsg(265729, data));
    }

    /**
     * Parses one fixed sentence, then overwrites the four fields, so the arguments replace
     * whatever was parsed. -999 stands for a missing value.
     */
    private static GpsData fix(float altitude, int satellites, float sensor, float speed) {
        GpsData data = new GpsData(NvtCameraTest.rmc("120000", 4807.038, 1131.000, 'A'), null);
        data.altitude = altitude;
        data.satellites = satellites;
        data.sensorValue = sensor;
        data.speed = speed;
        return data;
    }
}
