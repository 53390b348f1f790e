/*
 * Plays back the GPS points of a track through one `DataPresenter`. `load` reads the points,
 * creates the presenter and runs race detection. Each later `seek` takes an offset from the first
 * point's time, finds the first point at or after that time and hands it to the presenter.
 */
package app.track.present;

import app.gps.model.GpsData;

import com.dalterex.app.core.modules.album.model.VTrack;

import java.util.List;

public class TrackPlayer {

    public List<GpsData> points;
    public DataPresenter presenter;
    public long playbackTime;
    public int pointIndex = 0;
    public long lastPlayTime = 0;

    public void load(VTrack track) {
        // The presenter is created before `feedPoints`, which calls `detectRace` on it.
        points = track.getGnrmcs(false);
        presenter = new DataPresenter(this);
        feedPoints(points);
    }

    public int getRefreshInterval() {
        // 赛车模式提高刷新率
        return presenter.raceStarted ? 150 : VTrack.REFRESH_FRAME_NORMAL;
    }

    public final boolean feedPoints(List<GpsData> gpsPoints) {
        if (gpsPoints != null && !gpsPoints.isEmpty()) {
            if (gpsPoints.size() > 0) {
                // Seek offsets are measured from this first point's time.
                playbackTime = gpsPoints.get(0).time;
            }
            return presenter.detectRace(gpsPoints);
        }
        return false;
    }

    public DataPresenter seek(long diffTime) {
        if (points != null && points.size() > 0) {
            long targetTime = playbackTime + diffTime;
            // Moving backwards restarts the search from the first point. Forward seeks continue
            // from the last found index.
            if (targetTime < lastPlayTime) {
                pointIndex = 0;
            }

            lastPlayTime = targetTime;
            GpsData curPoint = null;
            int idx = pointIndex;
            for (; idx < points.size(); idx++) {
                curPoint = points.get(idx);
                if (curPoint.time >= targetTime) {
                    break;
                }
            }
            // 已到末尾，下次从头查找
            if (idx >= points.size()) {
                idx = 0;
            }

            // For example, if the last result was point 5 and the target is still at or before
            // point 5's time, nothing new is presented and null is returned.
            if (idx == pointIndex && pointIndex > 0) {
                // 播放过头状态，不需要绘制点
                return null;
            }

            // This is stored so the next forward seek resumes here.
            pointIndex = idx;
            presenter.present(curPoint);
            return presenter;
        }
        return null;
    }
}
