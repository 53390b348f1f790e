/*
 * Tests track replay built from a track downloaded through the harness camera. downloadTrack
 * registers one recorded video, refreshes the remote file list and downloads that video's track.
 * loadedPlayer loads the track into a TrackPlayer and stops the harness in every case. The tests
 * check point timing, seeking and the strings DataPresenter produces for altitude, pressure and
 * race markers. They also cover TextMeasure's offsets and widths and each widget of the default
 * template drawn on a 1280×720 canvas, including dial, map and curve variants.
 */
package app.track.present;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

import app.camera.api.handler.NvtCameraTest;
import app.gps.model.GpsData;
import app.lib.gps.data.model.tpl.TplManager;
import app.lib.gps.data.model.tpl.entity.DataTpl;
import app.lib.gps.ui.view.widget.WidgetFactory;
import app.track.measure.TextMeasure;

import base.kit.app.logic.gps.template.model.item.TextItem;
import base.kit.app.logic.gps.template.model.style.CurveStyle;
import base.kit.app.logic.gps.template.model.style.SpeedStyle;
import base.kit.app.logic.gps.template.model.style.TrackStyle;
import base.kit.app.logic.gps.template.model.style.WidgetStyle;

import com.dalterex.app.CameraHarness;
import com.dalterex.app.core.modules.album.model.RemoteVideo;
import com.dalterex.app.core.modules.album.model.VTrack;
import com.dalterex.app.core.modules.album.service.AlbumService;
import com.dalterex.app.core.modules.base.DalterexSDK;
import com.dalterex.app.ui.fw.gpstpl.widget.AbsGpsWidget;
import com.dalterex.app.ui.fw.gpstpl.widget.CommCurveWidget;
import com.dalterex.app.ui.fw.gpstpl.widget.CommTxtImgWidget;
import com.dalterex.app.ui.fw.gpstpl.widget.GsensorWidget;
import com.dalterex.app.ui.fw.gpstpl.widget.SpeedWidget;
import com.dalterex.app.ui.fw.gpstpl.widget.TrackWidget;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.*;

/**
 * Track replay: the replay data, text measuring and the overlay widgets.
 */
@RunWith(RobolectricTestRunner.class)
public class TrackReplayTest {

    /** A recorded video's track, downloaded from the camera stand-in. */
    static VTrack downloadTrack(CameraHarness h, int seconds) throws Exception {
        h.startJieli();
        // The video's length in seconds is passed twice; the track that comes back has one point
        // per second.
        h.camera.jieli.addVideo("DCIM/1/RACE.MOV", "1", "20261216100000", 1797415200L, seconds, seconds);
        // Refreshing the remote list fills normalFiles, so index 0 is the video just added.
        h.service().deviceRouter.handleDeviceRemoteFileList(h.service().curConnectedDevice);
        RemoteVideo video = (RemoteVideo) DalterexSDK.getModule(AlbumService.class).remoteResService.normalFiles.get(0);
        VTrack track = new VTrack(video);
        assertTrue(h.service().deviceRouter.downloadTrack(h.service().curConnectedDevice, video, track));
        return track;
    }

    /** A player loaded with a 12 s track from the camera stand-in, the camera gone again. */
    static TrackPlayer loadedPlayer() throws Exception {
        CameraHarness h = new CameraHarness();
        TrackPlayer player = new TrackPlayer();
        // The finally block stops the harness even when loading fails, so no activity or camera
        // server outlives the helper.
        try {
            player.load(downloadTrack(h, 12));
        } finally {
            h.stop();
        }
        return player;
    }

    @Test
    public void replayOfADownloadedTrack() throws Exception {
        TrackPlayer player = loadedPlayer();
        assertEquals(12, player.points.size());
        DataPresenter presenter = player.presenter;
        assertTrue(presenter.raceStarted);
        assertEquals("0-100km/h", presenter.raceType);
        // The player refreshes every 150 ms during replay.
        assertEquals(150, player.getRefreshInterval());
        long start = player.points.get(2).time;
        // From point 2 onward the points are 950 ms apart, so point 10 is 8·950 = 7600 ms after
        // point 2.
        assertEquals("times re-based on the race durations", start + 8 * 950, player.points.get(10).time);
        assertEquals(36f + 9, presenter.maxSpeed, 0.2f);

        assertSame(presenter, player.seek(0));
        assertEquals("100.0m", presenter.values.get("cur_altitude"));
        assertEquals("1013hPa", presenter.values.get("press"));
        player.seek(5000);
        assertEquals(6, player.pointIndex);
        // A seek landing on the current point returns null, which tells callers nothing new needs
        // drawing.
        assertNull("the same point again", player.seek(5500));
        player.seek(1000);
        // A backward seek restarts the scan at the first point instead of stepping back from index
        // 6.
        assertEquals("seeking back scans from the start", 1, player.pointIndex);
        assertEquals("show", presenter.values.get("show_race"));
        player.seek(11000);
        assertEquals("show", presenter.values.get("show_race_statis"));
        // The average uses 80 over 7600 ms: 80·3600/7600 = 37 after integer division, so the value
        // reads "37km/h".
        assertEquals(String.valueOf(80 * 3600 / (8 * 950)) + "km/h", presenter.values.get("race_avg_speed"));
    }

    /**
     * Each point starts from the same valid RMC fix; only time, altitude and pressure vary.
     */
    private static GpsData point(long time, float altitude, float pressure) {
        GpsData p = new GpsData(NvtCameraTest.rmc("120000", 4807.038, 1131.000, 'A'), null);
        p.time = time;
        p.altitude = altitude;
        p.pressure = pressure;
        return p;
    }

    @Test
    public void presentingMarkersAndClimb() {
        DataPresenter presenter = new DataPresenter(null);
        // -1 marks a missing value and shows "--"; -999 hides the field.
        presenter.present(point(0, 120, -1));
        assertEquals("--", presenter.values.get("press"));
        presenter.present(point(1, 115, -999));
        assertEquals("hide", presenter.values.get("press"));
        presenter.present(point(2, 130, 1000));
        // 120 to 115 falls and adds nothing; 115 to 130 adds 15.
        assertEquals("only rises from the previous point add", "15.0m", presenter.values.get("up_altitude"));
        presenter.present(point(3, -1, 1000));
        assertEquals("--", presenter.values.get("cur_altitude"));
        presenter.present(point(4, -999, 1000));
        assertEquals("hide", presenter.values.get("up_altitude"));
        presenter.present(point(5, 135, 1000));
        // The rise from -999 to 135 is not counted, so the climb stays at 15.
        assertEquals("none from a marker", "15.0m", presenter.values.get("up_altitude"));

        List<GpsData> race = new ArrayList<>();
        for (int i = 0; i < 6; i++) {
            GpsData p = point(10000 + i * 1000, 100 + i, 1000);
            // Flags by index: 0 → 0, 1 → 2, 2 and 3 → 3, 4 → 4, 5 → 0. Durations and distances
            // count from point 1 in steps of 1000 ms and 100 m.
            p.flag = i == 1 ? 2 : i == 4 ? 4 : i > 1 && i < 4 ? 3 : 0;
            p.duration = i < 1 ? 0 : (i - 1) * 1000;
            p.distance = i < 1 ? 0 : (i - 1) * 100;
            p.rangeType = 4;
            race.add(p);
        }
        DataPresenter racing = new DataPresenter(null);
        assertTrue(racing.detectRace(race));
        assertEquals("0-400m", racing.raceType);
        racing.present(race.get(0));
        assertEquals("the second before the start", "show", racing.values.get("show_race"));
        racing.present(race.get(2));
        // Point 2 has a duration of 1000 ms, shown with two decimals.
        assertEquals("1.00s", racing.values.get("race_duration"));
        racing.present(race.get(4));
        assertEquals("show", racing.values.get("show_race_statis"));
        // Point 4 covers 300 m in 3000 ms: 300·3600/3000 = 360.
        assertEquals("360km/h", racing.values.get("race_avg_speed"));
        racing.present(point(5000, 100, 1000));
        // A point far earlier than the race hides the race display again.
        assertEquals("before the lead-in clears it", "hide", racing.values.get("show_race"));
    }

    @Test
    public void textMeasuring() {
        Paint paint = new Paint();
        paint.setTextSize(20);
        Paint.FontMetrics metrics = new Paint.FontMetrics();
        metrics.top = -20;
        metrics.bottom = 5;
        TextItem item = new TextItem();
        item.x = 7;
        item.y = 10;
        item.width = 100;
        item.height = 40;
        for (Paint.Align align : Paint.Align.values()) {
            item.align = align;
            int[] xy = TextMeasure.measureTextOffsets(metrics, item);
            // Only RIGHT moves the x offset, to the item's right edge: 7 + 100 = 107.
            assertEquals(align == Paint.Align.RIGHT ? 107 : 7, xy[0]);
            // The vertical offset does not depend on alignment: item.y plus 27.
            assertEquals(10 + 27, xy[1]);
        }
        float[] widths = new float[3];
        paint.getTextWidths("abc", widths);
        int expected = 0;
        for (float w : widths) {
            // Each glyph's width is rounded up on its own before summing, so the expected total
            // can exceed the rounded total width.
            expected += (int) Math.ceil(w);
        }
        assertEquals(expected, TextMeasure.measureTextWidth(paint, "abc"));
        assertEquals(0, TextMeasure.measureTextWidth(paint, ""));
    }

    /** Each widget of the default template, laid out at its size and fed the replay. */
    @Test
    public void widgetsShowTheirData() throws Exception {
        TrackPlayer player = loadedPlayer();
        DataTpl tpl = TplManager.getInstance().createDefault();
        tpl.setSize(1280, 720);
        List<AbsGpsWidget> widgets = new ArrayList<>();
        for (WidgetStyle style : tpl.widgets) {
            // A copy is prepared, so the template's own styles stay untouched; its speed style is
            // cloned again further down.
            style = (WidgetStyle) style.clone();
            style.prepare();
            AbsGpsWidget widget = WidgetFactory.create(style.type, RuntimeEnvironment.getApplication());
            widget.setStyleData(style);
            widget.setDataSource(player);
            widget.layout(0, 0, style.width, style.height);
            widgets.add(widget);
        }
        DataPresenter presenter = player.seek(0);
        player.seek(1000);
        // Seeking moves the one presenter that seek(0) returned, so after these calls it holds the
        // state at 3000 ms.
        player.seek(3000);
        Canvas canvas = new Canvas(Bitmap.createBitmap(1280, 720, Bitmap.Config.ARGB_8888));
        for (AbsGpsWidget widget : widgets) {
            widget.setGnrmcData(presenter);
            widget.draw(canvas);
        }
        SpeedWidget speed = (SpeedWidget) widgets.get(0);
        assertEquals(presenter.speed, speed.speed, 0f);
        TrackWidget track = (TrackWidget) widgets.get(1);
        assertSame(player.points.get(4), track.currentPoint);
        assertEquals("N 0°", track.directionText);
        CommCurveWidget curve = (CommCurveWidget) widgets.get(2);
        // The curve has one sample because it was fed data only once.
        assertEquals(1, curve.samples.size());
        assertEquals(111f, curve.maxValue, 0f);
        GsensorWidget gsensor = (GsensorWidget) widgets.get(3);
        assertEquals(0.2f, gsensor.offsetX, 1e-6);
        presenter.valid = false;
        // An invalid fix is given before a valid one to check that the widget comes back into view
        // after it.
        gsensor.setGnrmcData(presenter);
        presenter.valid = true;
        gsensor.setGnrmcData(presenter);
        assertEquals("shown again by a valid fix", View.VISIBLE, gsensor.getVisibility());
        CommTxtImgWidget altitude = (CommTxtImgWidget) widgets.get(4);
        assertEquals("104.0m", altitude.style.textItems.get(0).text);
        DataPresenter plain = new DataPresenter(null);
        plain.present(point(0, -999, 1000));
        altitude.setGnrmcData(plain);
        plain.present(point(1, 120, 1000));
        altitude.setGnrmcData(plain);
        assertEquals("shown again by a value", View.VISIBLE, altitude.getVisibility());
        CommTxtImgWidget race = (CommTxtImgWidget) widgets.get(6);
        assertEquals("shown while racing", View.VISIBLE, race.getVisibility());
        // At 3000 ms the race is two 950 ms steps past its start at point 2, so it shows 1900 ms
        // as "1.90s".
        assertEquals("1.90s", race.style.textItems.get(1).text);
        CommTxtImgWidget statis = (CommTxtImgWidget) widgets.get(7);
        assertTrue(statis.hidden);

        SpeedStyle dial = (SpeedStyle) tpl.widgets.get(0).clone();
        // The half-dial layout in a 200×100 view gives a size of 100; the arc's centre is at (100,
        // 100).
        dial.layoutMode = 1;
        SpeedWidget bare = new SpeedWidget(RuntimeEnvironment.getApplication());
        bare.setStyleData(dial);
        bare.layout(0, 0, 200, 100);
        bare.draw(canvas);
        dial.needleImagePath = "needle.png";
        SpeedWidget half = new SpeedWidget(RuntimeEnvironment.getApplication());
        half.setStyleData(dial);
        half.layout(0, 0, 200, 100);
        half.setGnrmcData(presenter);
        half.draw(canvas);
        assertEquals(100f, half.size, 0f);
        assertNotNull(half.needleBitmap);
        float[] end = {half.needleBitmap.getWidth(), half.needleBitmap.getHeight() / 2f};
        half.matrix.mapPoints(end);
        // The needle's tip is mapped through the widget's matrix, and its distance from the centre
        // must be about 7.5.
        assertEquals("turned about the arc's centre", 7.5, Math.hypot(end[0] - 100, end[1] - 100), 0.5);

        TrackStyle noArrow = (TrackStyle) track.style.clone();
        // The arrow image becomes the background and no arrow is set, so drawing runs without an
        // arrow bitmap.
        noArrow.bgImagePath = noArrow.arrowImagePath;
        noArrow.arrowImagePath = null;
        TrackWidget map = new TrackWidget(RuntimeEnvironment.getApplication());
        map.setStyleData(noArrow);
        map.layout(0, 0, 200, 200);
        map.draw(canvas);
        map.recycleBitmaps();
        // recycleBitmaps also drops the map bitmap.
        assertNull(map.mapBitmap);

        CurveStyle speeds = (CurveStyle) curve.style.clone();
        speeds.dataType = "speed";
        CommCurveWidget speedCurve = new CommCurveWidget(RuntimeEnvironment.getApplication());
        speedCurve.setStyleData(speeds);
        speedCurve.setDataSource(player);
        // Attaching the data source reads the first point's speed before any fix arrives.
        assertEquals(player.points.get(0).speed, speedCurve.firstValue, 0f);
        curve.setGnrmcData(player.seek(6000));
        curve.draw(canvas);
        curve.setGnrmcData(player.seek(0));
        curve.draw(canvas);
        RectF bounds = new RectF();
        curve.linePath.computeBounds(bounds, true);
        // Going back to 0 ms after 6000 ms empties the path instead of keeping the earlier
        // samples.
        assertEquals("the earlier curve is gone", 0f, bounds.width(), 0f);
    }
}
