package app.core.media.player;

import android.content.Context;
import android.view.SurfaceView;

/**
 * What every player of the app has: the SurfaceView it shows the video on, its state, and the
 * video's and the display's sizes. Each player implements the controls.
 */
public abstract class BasePlayer implements PlayerStatus {
    public final SurfaceView surfaceView;
    public final Context context;
    public volatile PlayerState curStatus = PlayerState.PLAYER_IDLE;
    public int videoWidth;
    public int videoHeight;
    public int displayWidth;
    public int displayHeight;
    /** Decode in hardware (MediaCodec) where the player can. */
    public boolean useMediaCodec;
    public boolean autoPlay = true;

    public BasePlayer(SurfaceView surfaceView, Context context) {
        this.surfaceView = surfaceView;
        this.context = context;
    }

    public boolean isPlaying() {
        return curStatus == PlayerState.PLAYER_PLAYING;
    }

    public abstract void pause();

    public abstract void play();

    public abstract void stop();

    /** Position in ms. */
    public abstract long getCurrentPosition();

    public abstract void destroy();

    /** Opens videoPath and prepares it; 0 once that is under way, -1 for an empty path. */
    public abstract int setMediaPath(String videoPath, int startTime);

    public void setAutoPlay(boolean autoPlay) {
        this.autoPlay = autoPlay;
    }

    /** Duration in ms; a live stream has none. */
    public long getDuration() {
        return 0;
    }

    @Override
    public long getPlaybackTime() {
        return getCurrentPosition();
    }

    /** Gives the surface the display size (on the main thread). */
    public void refreshVideoSize() {
        surfaceView.post(() -> surfaceView.getHolder().setFixedSize(displayWidth, displayHeight));
    }
}
