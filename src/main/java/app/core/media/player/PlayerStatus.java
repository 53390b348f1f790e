package app.core.media.player;

/**
 * The state of a player and where its playback is, for views that follow it.
 */
public interface PlayerStatus {

    enum PlayerState {
        PLAYER_IDLE, PLAYER_INITED, PLAYER_PREPARING, PLAYER_PREPARED, PLAYER_PLAYING, PLAYER_PAUSE, PLAYER_STOP,
        PLAYER_PLAYBACK_END, PLAYER_ERR, PLAYER_END
    }

    /** Playback position in ms. */
    long getPlaybackTime();
}
