package tv.danmaku.ijk.media.player;

/**
 * STAND-IN for the IJK player library's player interface (the library is served by no registry
 * here): the listener types and the info code the app uses. IjkMediaPlayer implements it.
 */
public interface IMediaPlayer {
    /** onInfo: the first picture was shown. */
    int MEDIA_INFO_VIDEO_RENDERING_START = 3;

    boolean isPlaying();

    interface OnPreparedListener {
        void onPrepared(IMediaPlayer mp);
    }

    interface OnCompletionListener {
        void onCompletion(IMediaPlayer mp);
    }

    interface OnBufferingUpdateListener {
        void onBufferingUpdate(IMediaPlayer mp, int percent);
    }

    interface OnVideoSizeChangedListener {
        void onVideoSizeChanged(IMediaPlayer mp, int width, int height, int sarNum, int sarDen);
    }

    interface OnErrorListener {
        boolean onError(IMediaPlayer mp, int what, int extra);
    }

    interface OnInfoListener {
        boolean onInfo(IMediaPlayer mp, int what, int extra);
    }
}
