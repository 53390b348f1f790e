/*
 * Turns GPS track points into display strings stored under keys in `values`. `detectRace` runs
 * once over the whole list. It finds the race start and finish markers, records the peak speed and
 * rewrites the times inside the race window. After that, `present` is called for each point being
 * played back. It fills altitude, climb and pressure, and calls `updateRace` while a race exists.
 * `updateRace` shows the race panel from one second before the start and switches to the summary
 * at the finish. Flags are cleared again when playback moves back before those times.
 */
package app.track.present;

import android.util.Log;

import app.gps.model.GpsData;
import app.base.util.TimeFormat;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DataPresenter {

    public static final String UI_HIDE = "hide";
    public static final String UI_SHOW = "show";

    // 当前速度
    public float speed;

    // 当前是否有效数据
    public boolean valid = true;

    /**
     * Set only when a finish marker (flag 4) is found. This is what enables `updateRace` from
     * `present`.
     */
    public boolean raceStarted = false;
    public float upAltitude = 0f;

    public String raceType = "--";
    public boolean raceTriggered = false;
    public boolean raceFinished = false;
    public long startTime = 0;
    public long finishTime = 0;

    public float maxSpeed = 0f;

    public int startIndex = 0;
    public int endIndex = 0;

    public GpsData previousPoint;
    public GpsData startPoint;
    public GpsData endPoint;

    // UI 元素的显示状态和数值，如 show_race_statis -> "show"/"hide"
    public Map<String, String> values = new HashMap<>();

    public DataPresenter(TrackPlayer owner) {

    }

    /**
     * 扫描轨迹点，找出赛道起点和终点
     */
    public boolean detectRace(List<GpsData> points) {
        raceStarted = false;
        // 扫描点，找出标记点
        int idx = 0;
        for (GpsData p : points) {
            // If several start markers come before the finish, the last one wins.
            if (p.flag == 2) {
                startTime = p.time;
                startIndex = idx;
                startPoint = p;
            } else if (p.flag == 4) {
                finishTime = p.time;
                endIndex = idx;
                endPoint = p;
                raceStarted = true;
                raceType = getSpeedRangeLabel(p.rangeType);
                // Scanning stops at the first finish marker, so later points never affect the race
                // fields.
                break;
            } else if (p.flag == 3) {
                // 统计最大速度
                maxSpeed = Math.max(maxSpeed, p.speed);
            }
            idx++;
        }

        if (raceStarted) {
            // 重新校正时间
            for (int i = startIndex; i <= endIndex; i++) {
                GpsData dp = points.get(i);
                dp.time = startTime + dp.duration;
                Log.v("DefaultDataPresenter", String.valueOf(dp.time));
            }
            return true;
        }
        return false;
    }

    /**
     * 根据当前点，更新需要渲染的数据
     */
    public void present(GpsData curPoint) {

        speed = curPoint.speed;
        valid = curPoint.isValid();

        // -999 hides both altitude fields, while -1 shows them as "--".
        if (curPoint.altitude == -999) {
            values.put("cur_altitude", UI_HIDE);
            values.put("up_altitude", UI_HIDE);
        } else if (curPoint.altitude == -1) {
            values.put("cur_altitude", "--");
            values.put("up_altitude", "--");
        } else {
            values.put("cur_altitude", String.format("%.1fm", curPoint.altitude));
            // Climb is added only when the previous point also has a real altitude.
            if (previousPoint != null
                    && previousPoint.altitude != -1 && previousPoint.altitude != -999) {
                // Only rises from the previous known altitude are added: 115 then 120 adds 5,
                // while 120 then 115 adds nothing.
                float da = curPoint.altitude - previousPoint.altitude;
                upAltitude += (da > 0) ? da : 0;
            }

            values.put("up_altitude", String.format("%.1fm", upAltitude));
        }

        // Pressure uses the same two markers as altitude: -1 shows "--" and -999 hides the field.
        if (curPoint.pressure == -1) {
            values.put("press", "--");
        } else if (curPoint.pressure == -999) {
            values.put("press", UI_HIDE);
        } else {
            values.put("press", ((int) curPoint.pressure) + "hPa");
        }

        if (raceStarted) {
            updateRace(curPoint);
        }
        // This is updated last so the next call measures climb against this point.
        previousPoint = curPoint;
    }

    public final void updateRace(GpsData curPoint) {
        // With a start at 20000, the panel is triggered by any point with time from 19000 up to
        // but not including 20000.
        if (!raceTriggered && curPoint.time >= startTime - 1000 && curPoint.time < startTime) {
            // 提前 1秒开始出现
            raceTriggered = true;
        } else if (raceTriggered && !raceFinished && (curPoint == endPoint || curPoint.time >= finishTime)) {
            // 当数据达到终点，转为计算上升角度计算
            double slopeAngle = Math.atan2(endPoint.altitude - startPoint.altitude, endPoint.distance) / Math.PI * 180;
            values.put("race_slope", String.format("%.1f°", slopeAngle));
            // 计算最大速度和平均速度
            values.put("race_max_speed", String.format("%.1fkm/h", maxSpeed));
            // For example, a distance of 400 with a duration of 20000 gives 400 * 3600 / 20000 =
            // 72.
            values.put("race_avg_speed", (endPoint.distance * 3600 / endPoint.duration) + "km/h");
            raceFinished = true;
        }

        // Seeking back before the trigger window clears the flag, so the panel can appear again.
        if (curPoint.time < startTime - 1000) {
            raceTriggered = false;
        }

        if (curPoint.time < finishTime) {
            raceFinished = false;
        }

        // Both visibility keys are rewritten on every call, so the UI always reflects the current
        // flags.
        values.put("show_race", raceTriggered ? UI_SHOW : UI_HIDE);
        values.put("show_race_statis", raceFinished ? UI_SHOW : UI_HIDE);

        // Live race values are refreshed only between the trigger and the finish.
        if (raceTriggered && !raceFinished) {
            values.put("race_type", raceType);
            values.put("race_duration_center", curPoint.duration == 0 ? "--.--" : TimeFormat.formatDuration(curPoint.duration));
            values.put("race_duration", curPoint.duration == 0 ? "--.--" : TimeFormat.formatDuration(curPoint.duration) + "s");
            values.put("race_distance", curPoint.distance + "m");
        }
    }

    public String getSpeedRangeLabel(int type) {
        switch (type) {
            case 0:
                return "0-100km/h";
            case 1:
                return "60-120km/h";
            case 3:
                return "0-200m";
            case 4:
                return "0-400m";
            // Type 2 and any unlisted type both fall back to "0-100m".
            default:
                return "0-100m";
        }
    }
}
