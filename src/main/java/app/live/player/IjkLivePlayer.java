/*
 * Wraps an IjkMediaPlayer as a live-stream BasePlayer that draws into a SurfaceView and can save
 * snapshots of the current frame. setMediaPath hands the path to a background task that calls
 * doPrepare, which creates or resets the native player, applies low-latency options, sets the data
 * source and starts asynchronous preparation. Playback then starts from onPrepared or
 * onVideoSizeChanged, whichever of them runs once both the prepared state and a known video size
 * hold. The shared curStatus field is the state machine that play, pause, the listeners and the
 * capture helpers read, and state changes are reported through EventHandler callback codes. Stop,
 * destroy, errors and surface destruction all release the player and null mediaPlayer, so playback
 * needs a new setMediaPath afterwards.
 */
package app.live.player;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.MediaMetadataRetriever;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import sdk.kit.common.base.util.StringUtil;
import sdk.kit.common.base.util.Logger;
import sdk.kit.common.base.util.NamedTask;
import sdk.common.libs.config.DecoderConfig;
import app.core.media.image.BitmapUtil;
import app.core.media.player.PlayerStatus.PlayerState;
import app.core.media.player.BasePlayer;
import app.core.media.player.Snapshotable;
import app.core.decode.callback.DecodedFrame;
import app.core.decode.callback.DecodeListener;
import app.core.decode.callback.FrameInfo;

import com.dalterex.libs.player.EventHandler;

import java.io.IOException;
import java.util.HashMap;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;


public class IjkLivePlayer extends BasePlayer implements DecodeListener, Snapshotable {
	private static final String TAG = "JieliIjkLiveLib";
	public IjkMediaPlayer mediaPlayer;

	/**
	 * Set true only by onVideoSizeChanged with a non-zero size, and cleared by stop, setupDisplay
	 * and releasePlayer; onPrepared will not start playback while it is false.
	 */
	public boolean videoSizeKnown = false;
	/**
	 * Tracks the surface lifecycle: true after surfaceCreated, false after surfaceDestroyed.
	 */
	public boolean surfaceReady;
	public boolean startWithBuffer = false;
	/**
	 * Holder the surface callback is registered on; stop and releasePlayer unregister it and null
	 * this field.
	 */
	public SurfaceHolder surfaceHolder;

	/**
	 * Path of the data source last handed to the native player by doPrepare; play refuses to run
	 * while it is empty, and startPreparingAsync compares new paths against it.
	 */
	public String videoPath = "";

	public IjkLivePlayer(SurfaceView sf, Context context) {
		super(sf, context);
	}


	@Override
	public boolean isPlaying() {
		// A running native player upgrades curStatus to PLAYING, but a stopped one does not
		// downgrade it, so a stored PLAYING still returns true.
		boolean isPlaying = mediaPlayer != null && mediaPlayer.isPlaying();
		if (isPlaying) {
			curStatus = PlayerState.PLAYER_PLAYING;
		}
		return curStatus == PlayerState.PLAYER_PLAYING;
	}

	@Override
	public synchronized void pause() {
		// Only a PLAYING player is paused; in any other state the call does nothing and posts no
		// event.
		if (isInPlayingState()) {
			Logger.debug(TAG, "pause");
			mediaPlayer.pause();
			curStatus = PlayerState.PLAYER_PAUSE;
			EventHandler.getInstance().callback(261, null);
		}
	}

	@Override
	public synchronized void play() {
		Logger.debug(TAG, "play");
		if (StringUtil.isEmpty(videoPath)) {
			Logger.debug(TAG, "videoPath is invalid when play");
			return;
		}

		// After stop, destroy or an error the player has been released and nulled, so play does
		// nothing until setMediaPath builds a new one.
		if (mediaPlayer == null) {
			Logger.debug(TAG, "ijkPlayer == null when play");
			return;
		}
		// Prepared, paused, playing or finished players resume directly; in states such as INITED
		// or PREPARING preparation is requested again with the stored path.
		if (canStart()) {
			Logger.debug(TAG, "play start");
			mediaPlayer.start();
			curStatus = PlayerState.PLAYER_PLAYING;
			EventHandler.getInstance().callback(260, null);
		} else {
			startPreparingAsync(videoPath, false);
		}
	}

	@Override
	public synchronized void stop() {
		Logger.debug(TAG, "stop,cur status:" + curStatus);
		// Status and size are reset first, then the native player is stopped and finally released
		// through releasePlayer, which leaves mediaPlayer null and curStatus END.
		curStatus = PlayerState.PLAYER_STOP;
		videoSizeKnown = false;
		videoWidth = 0;
		videoHeight = 0;
		if (mediaPlayer != null) {
			mediaPlayer.stop();
		}

		// Unregistering here keeps the surface callback from calling stop again; by the time
		// releasePlayer runs the holder is already null.
		if (surfaceHolder != null) {
			surfaceHolder.removeCallback(surfaceCallback);
			surfaceHolder = null;
		}
		releasePlayer(true);
	}

	public Bitmap captureFrameByHardware() throws IOException {
		// MediaMetadataRetriever needs API 10, and the setDataSource overload with a header map
		// needs API 14.
		if (Build.VERSION.SDK_INT < 10) {
			return null;
		}
		MediaMetadataRetriever retriever = new MediaMetadataRetriever();
		Bitmap bmp = null;
		try {
			if (Build.VERSION.SDK_INT >= 14) {
				// Stripping the file scheme turns a local file URI into the plain path the
				// retriever expects.
				retriever.setDataSource(videoPath.replace("file://", ""), new HashMap<String, String>());
			} else {
				retriever.setDataSource(videoPath.replace("file://", ""));
			}

			// getFrameAtTime takes microseconds while the player reports milliseconds, so 2500 ms
			// becomes 2500000 µs.
			long currentDuration = mediaPlayer.getCurrentPosition() * 1000L;
			Logger.debug(TAG, "Snapshot getBitmapByHard " + currentDuration + " " + videoPath);
			bmp = retriever.getFrameAtTime(currentDuration);

		} catch (final IllegalArgumentException ex) {
			Logger.debug(TAG, ex.toString());
		} catch (final Throwable e) {
			Logger.debug(TAG, e.toString());
		} finally {
			try {
				retriever.release();
			} catch (RuntimeException e) {
				Logger.debug(TAG, e.toString());
			}
		}
		return bmp;
	}

	/**
	 * Asks for the frame one second past the playback position, clamped to the duration: position
	 * 4000 ms with duration 4500 ms gives 5000, clamped to 4500, requested as 4500000 µs. Any
	 * failure returns null.
	 */
	public Bitmap captureFrameByRetriever() throws IOException {
		MediaMetadataRetriever medMetRet = null;
		Bitmap mbm = null;
		try {
			medMetRet = new MediaMetadataRetriever();
			medMetRet.setDataSource(videoPath.replace("file://", ""));
			long pos = getCurrentPosition() + 1000;
			pos = pos > getDuration() ? getDuration() : pos;
			mbm = medMetRet.getFrameAtTime(pos * 1000);
			Logger.debug(TAG, "Snapshot getBitmapByRetriever " + (mbm != null));
		} catch (Throwable e) {
			Logger.exception(TAG, "Snapshot getBitmapByRetriever ", e);
			return null;
		} finally {
			if (medMetRet != null)
				medMetRet.release();
		}
		return mbm;
	}

	/**
	 * Fills a bitmap sized from the last reported video size with the player's current frame; each
	 * failure returns null so saveSnapshot can fall back to the retriever. saveSnapshot only calls
	 * this with both dimensions above zero.
	 */
	public Bitmap captureFrameBySurface() {
		Bitmap bm = Bitmap.createBitmap(videoWidth, videoHeight, Bitmap.Config.ARGB_8888);
		if (bm == null) {
			Logger.debug(TAG, "Snapshot getBitmapBySorf createBitmap faild!");
			return null;
		}

		try {
			boolean ret = mediaPlayer.getCurrentFrame(bm);
			if (ret == false) {
				Logger.debug(TAG, "Snapshot getBitmapBySorf getCurrentFrame faild!");
				return null;
			}
		} catch (Exception ex) {
			Logger.debug(TAG, "Snapshot getBitmapBySorf getCurrentFrame Exception!");
			return null;
		}
		Logger.debug(TAG, "Snapshot getBitmapBySorf ");
		return bm;
	}

	/**
	 * Returns 0 when no player exists, which saveSnapshot treats as a non-hardware decoder.
	 */
	public int getVideoDecoder() {
		if (mediaPlayer != null) {
			return mediaPlayer.getVideoDecoder();
		}
		return 0;
	}

	/**
	 * Resets the status to IDLE and clears the size flag, registers the surface callback and
	 * attaches the display at once if the surface is already usable; otherwise surfaceCreated
	 * attaches it later. Both callers run it only with a non-null player.
	 */
	public void setupDisplay() {
		curStatus = PlayerState.PLAYER_IDLE;
		videoSizeKnown = false;
		if (mediaPlayer != null) {
			// Kept so that a release removes the callback even before the surface is created.
			surfaceHolder = surfaceView.getHolder();
			surfaceHolder.addCallback(surfaceCallback);
			if (isSurfaceValid()) {
				Logger.debug(TAG, "set display when init.");
				surfaceHolder = surfaceView.getHolder();
				mediaPlayer.setDisplay(surfaceHolder);
			}
		}
		mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
	}

	/**
	 * Creates a new native player, silences native logging, attaches the display and registers
	 * every listener this class defines. The profiling begun here is ended in releasePlayer.
	 */
	public final void initMediaPlayer() {
		Logger.debug(TAG, "init media player.");
		mediaPlayer = new IjkMediaPlayer();
		IjkMediaPlayer.native_profileBegin("libijkplayer.so");
		mediaPlayer.reset();
		IjkMediaPlayer.native_setLogLevel(IjkMediaPlayer.IJK_LOG_SILENT);
		setupDisplay();
		mediaPlayer.setOnVideoSizeChangedListener(videoSizeListener);
		mediaPlayer.setOnPreparedListener(preparedListener);
		mediaPlayer.setOnBufferingUpdateListener(bufferingListener);
		mediaPlayer.setOnCompletionListener(completionListener);
		mediaPlayer.setOnErrorListener(errorListener);
		mediaPlayer.setOnInfoListener(infoListener);
		// A volume of zero on both channels keeps the stream muted.
		mediaPlayer.setVolume(0, 0);
	}

	/**
	 * Accepts STOP and PLAYBACK_END as well as the active states, so getCurrentPosition still
	 * reads a position after playback ends; IDLE, INITED, PREPARING, ERR and END are rejected.
	 */
	public boolean hasPlayableState() {
		if (mediaPlayer != null) {
			if (curStatus == PlayerState.PLAYER_PREPARED || curStatus == PlayerState.PLAYER_PLAYING
					|| curStatus == PlayerState.PLAYER_PAUSE || curStatus == PlayerState.PLAYER_STOP
					|| curStatus == PlayerState.PLAYER_PLAYBACK_END) {
				return true;
			}
		}
		return false;
	}

	public boolean isInPlayingState() {
		return (mediaPlayer != null && curStatus == PlayerState.PLAYER_PLAYING);
	}

	/**
	 * Unlike hasPlayableState this rejects STOP, so a stopped player is never restarted through
	 * start.
	 */
	public boolean canStart() {
		if (mediaPlayer != null) {
			if (curStatus == PlayerState.PLAYER_PREPARED || curStatus == PlayerState.PLAYER_PAUSE
					|| curStatus == PlayerState.PLAYER_PLAYING || curStatus == PlayerState.PLAYER_PLAYBACK_END) {
				return true;
			}
		}
		return false;
	}

	public IMediaPlayer.OnErrorListener errorListener = new IMediaPlayer.OnErrorListener() {

		@Override
		public boolean onError(IMediaPlayer mp, int what, int extra) {
			Logger.error(TAG, "player err:" + what + ",extra:" + extra);
			curStatus = PlayerState.PLAYER_ERR;
			releasePlayer(true);
			Logger.error(TAG, "player err:" + what + ",extra:" + extra);
			DecoderConfig.isSupportCurPlayer = 0;
			EventHandler.getInstance().callback(4097, null);
			return false;
		}
	};

	public IMediaPlayer.OnPreparedListener preparedListener = new IMediaPlayer.OnPreparedListener() {
		@Override
		public void onPrepared(IMediaPlayer mp) {

			Logger.debug(TAG, "player onPrepared" + ", isCanStart:" + canStart() + ",isVideoSizeKnown:" + videoSizeKnown);
			curStatus = PlayerState.PLAYER_PREPARED;
			if (canStart() && videoSizeKnown) {
				Logger.debug(TAG, "player start...");
				mediaPlayer.start();
				curStatus = PlayerState.PLAYER_PLAYING;
				EventHandler.getInstance().callback(260, null);
			}
		}
	};

	public IMediaPlayer.OnBufferingUpdateListener bufferingListener = new IMediaPlayer.OnBufferingUpdateListener() {

		@Override
		public void onBufferingUpdate(IMediaPlayer mp, int percent) {
			Log.v(TAG, "[onBufferingUpdate]" + "--curPercent:" + percent + " isplay:" + mp.isPlaying()
					+ " isStartPlayWithBuffer:" + startWithBuffer);
		}
	};

	public IMediaPlayer.OnVideoSizeChangedListener videoSizeListener = new IMediaPlayer.OnVideoSizeChangedListener() {

		@Override
		public void onVideoSizeChanged(IMediaPlayer mp, int width, int height, int sar_num, int sar_den) {
			// A zero width or height is only logged and leaves the size flag unchanged, so
			// playback stays waiting.
			if (width != 0 && height != 0) {
				Logger.debug(TAG, "[onVideoSizeChanged]" + "player vvideo width(" + width + ") or height(" + height + ")");
				videoWidth = width;
				videoHeight = height;
				displayWidth = width;
				displayHeight = height;
				videoSizeKnown = true;
				refreshVideoSize();
				Logger.debug(TAG, "isCanStart:" + canStart() + ",isVideoSizeKnown:" + videoSizeKnown);
				// The PREPARED check keeps a size change during playing or pause from calling
				// start again; only a player waiting after onPrepared is started here.
				if (canStart() && curStatus == PlayerState.PLAYER_PREPARED) {
					mediaPlayer.start();
					curStatus = PlayerState.PLAYER_PLAYING;
					EventHandler.getInstance().callback(260, null);
				}

			} else {
				Logger.error(TAG, "player invalid video width(" + width + ") or height(" + height + ")");
			}

		}
	};

	public IMediaPlayer.OnCompletionListener completionListener = new IMediaPlayer.OnCompletionListener() {
		@Override
		public void onCompletion(IMediaPlayer mp) {
			Logger.debug(TAG, "[onCompletion]" + "player --onCompletioned--");
			// PLAYBACK_END keeps canStart true, so a later play resumes with start instead of
			// preparing again.
			curStatus = PlayerState.PLAYER_PLAYBACK_END;
		}
	};

	public IMediaPlayer.OnInfoListener infoListener = new IMediaPlayer.OnInfoListener() {

		@Override
		public boolean onInfo(IMediaPlayer mp, int what, int extra) {
			Logger.debug(TAG, "[onInfo]" + "onInfo:what:" + what + ",extra:" + extra);
			// The first rendered video frame posts callback 274.
			if (what == IMediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
				Logger.warn(TAG, "media video out.......");
				EventHandler.getInstance().callback(274, null);
			}
			return false;
		}
	};

	@Override
	public long getCurrentPosition() {
		// Outside playable states, for example while preparing or after release, the position
		// reads as 0.
		if (hasPlayableState()) {
			return mediaPlayer.getCurrentPosition();
		}
		Logger.debug(TAG, "can't get Position curStatus:" + curStatus);
		return 0;
	}

	@Override
	public void onProgress(int progress, int buffer) {
	}

	public final boolean isSurfaceValid() {
		// Usable means a holder exists, it is not in the middle of creating the surface, and its
		// surface is valid.
		return surfaceView != null && surfaceView.getHolder() != null && !surfaceView.getHolder().isCreating()
				&& surfaceView.getHolder().getSurface().isValid();
	}

	public final SurfaceHolder.Callback surfaceCallback = new SurfaceHolder.Callback() {
		@Override
		public void surfaceChanged(SurfaceHolder surfaceholder, int format, int width, int height) {
			Logger.debug(TAG, "[surfaceChanged]" + ":width-" + width + ",height-" + height + ",format:" + format);
		}

		@Override
		public void surfaceCreated(SurfaceHolder surfaceholder) {
			Logger.debug(TAG, "[surfaceCreated]" + ",is hold valid:" + surfaceholder.getSurface().isValid());
			surfaceReady = true;
			surfaceHolder = surfaceholder;
			if (mediaPlayer != null) {
				Logger.debug(TAG, "set display when surfaceCreated.");
				mediaPlayer.setDisplay(surfaceHolder);
			}
		}

		@Override
		public void surfaceDestroyed(SurfaceHolder surfaceholder) {
			Logger.debug(TAG, "--surfaceDestroyed--");
			surfaceReady = false;
			stop();
		}
	};

	@SuppressLint("NewApi")
	public final synchronized void releasePlayer(boolean outerCalled) {
		Logger.debug(TAG, "release:" + outerCalled);
		if (surfaceHolder != null) {
			surfaceHolder.removeCallback(surfaceCallback);
			surfaceHolder = null;
		}
		if (mediaPlayer != null) {
			try {
				IjkMediaPlayer.native_profileEnd();
				mediaPlayer.release();
			} catch (Exception ex) {
				Logger.exception(TAG, ex);
			}
			mediaPlayer = null;
		}
		curStatus = PlayerState.PLAYER_END;
		videoSizeKnown = false;
		videoWidth = 0;
		videoHeight = 0;
	}

	@Override
	public void onFrameInfo(FrameInfo info) {

	}

	@Override
	public void onFrame(DecodedFrame frame) {

	}

	@Override
	public void onDecodeEnd(int playback) {
	}

	@Override
	public void setAutoPlay(boolean autoPlay) {
		super.setAutoPlay(autoPlay);
	}

	@Override
	public void destroy() {
		Logger.debug(TAG, "destory");
		releasePlayer(true);
	}

	/**
	 * doPrepare reports steps 0, 5 and 10 through this when buffering notices are requested.
	 */
	public final void notifyCacheProgress(int value, int percent) {
		Bundle bundle = new Bundle();
		bundle.putInt("cache_value", value);
		bundle.putInt("percent", percent);

		EventHandler.getInstance().callback(259, bundle);
	}

	@Override
	public synchronized int setMediaPath(String videoPath, int startTime) {
		return setMediaPathAndPrepare(videoPath, startTime, true);
	}

	/**
	 * Returns -1 for an empty path and 0 once preparation is queued; 0 does not mean preparation
	 * worked, since failures arrive later as callback 4097.
	 */
	public synchronized int setMediaPathAndPrepare(final String videoPath, int startPlayTime, boolean notifyBuffering) {
		Logger.debug(TAG, "setMediaPath:" + videoPath);
		if (StringUtil.isEmpty(videoPath)) {
			Logger.warn(TAG, "setMediaPath is invalid:" + videoPath);
			return -1;
		}
		if (notifyBuffering) {
			notifyCacheProgress(0, 0);
		}
		startPreparingAsync(videoPath, notifyBuffering);
		return 0;
	}

	/**
	 * Preparation runs on a NamedTask so the caller does not wait for native setup or for the lock
	 * doPrepare holds. Example: stored path "a" and new path "b" gives a reset; "a" again, with
	 * the player's data source also "a", gives none, so doPrepare only reattaches the display and
	 * prepares again.
	 */
	public final void startPreparingAsync(final String videoPath, final boolean notifyBuffering) {
		new NamedTask("ijk_playing") {

			@Override
			public void vrun() {
				try {
					// the player is reset when the path changed or it holds another data source
					IjkMediaPlayer player = mediaPlayer;
					boolean reset = !videoPath.equals(IjkLivePlayer.this.videoPath)
							|| (player != null
							&& !IjkLivePlayer.this.videoPath.equals(player.getDataSource()));
					prepareMediaPlayer(IjkLivePlayer.this, videoPath, notifyBuffering, reset);
				} catch (Exception ex) {
					Logger.exception(TAG, ex);
				}
			}
		}.start();
	}

	/**
	 * Synchronized with play, pause, stop and release so they cannot interleave with setup. A null
	 * player is built and given the path; an existing one is reset and given the path only when
	 * needReset is true, otherwise it keeps its data source and the stored videoPath stays
	 * unchanged.
	 */
	public final synchronized void doPrepare(final String videoPath, boolean notifyBuffering, boolean needReset) {
		try {
			boolean needSetDataSource = false;
			if (mediaPlayer == null) {
				initMediaPlayer();
				needSetDataSource = true;
			} else {
				if (needReset) {
					mediaPlayer.reset();
					needSetDataSource = true;
				}
				setupDisplay();
			}

			if (notifyBuffering) {
				notifyCacheProgress(5, 0);
			}
			try {
				setPlayerOptions();
				if (needSetDataSource) {
					Logger.debug(TAG, "ijkPlayer.setDataSource");
					this.videoPath = videoPath;
					mediaPlayer.setDataSource(videoPath);
					curStatus = PlayerState.PLAYER_INITED;
					EventHandler.getInstance().callback(276, null);
				}
				mediaPlayer.prepareAsync();
				curStatus = PlayerState.PLAYER_PREPARING;
			} catch (IllegalStateException ex) {
				// Retries once from a reset player with the stored path. The reset drops the
				// display and the options, so they are set again. A second failure goes through
				// the same teardown as onError.
				Logger.warn(TAG, "reset when IllegalStateException");
				try {
					mediaPlayer.reset();
					setupDisplay();
					setPlayerOptions();
					mediaPlayer.setDataSource(this.videoPath);
					curStatus = PlayerState.PLAYER_INITED;
					mediaPlayer.prepareAsync();
					curStatus = PlayerState.PLAYER_PREPARING;
				} catch (IllegalStateException ex2) {
					Logger.warn(TAG, "reset when IllegalStateException2");
					curStatus = PlayerState.PLAYER_ERR;
					releasePlayer(true);
					DecoderConfig.isSupportCurPlayer = 0;
					EventHandler.getInstance().callback(4097, null);
				}
			}
			Logger.debug(TAG, "PLAYER_PREPARING,next  to start.");
			if (notifyBuffering) {
				notifyCacheProgress(10, 0);
			}
		} catch (Exception ex) {
			Logger.error(TAG, "doPrepare Exception:" + ex);
			curStatus = PlayerState.PLAYER_ERR;
			releasePlayer(true);
			DecoderConfig.isSupportCurPlayer = 0;
			EventHandler.getInstance().callback(4097, null);
		}
	}

	/**
	 * Options must be set before setDataSource and prepareAsync to take effect; a reset drops them.
	 */
	private void setPlayerOptions() {
		// useMediaCodec comes from BasePlayer and turns on hardware decoding when set.
		if (useMediaCodec) {
			mediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "mediacodec", 1);
		}
		mediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "opensles", 1);
		mediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "overlay-format", "fcc-_es2");
		mediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "http-detect-range-support", 0);
		mediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "min-frames", 5);
		mediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "max-buffer-size",
				2 * 1024 * 1024);
		mediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "packet-buffering", 0);
		mediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_CODEC, "skip_frame", 16);
		mediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_CODEC, "skip_loop_filter", 16);

		mediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "framedrop", 60l);
		mediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "probesize", 1024 * 1024);
		mediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "analyzeduration", 5000);
		mediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "start-on-prepared", 1);
		mediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "flush_packets", 1);
		mediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "sync", "ext");
		mediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "dns_cache_clear", 1);
		mediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "fflags", "nobuffer");
		mediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "find_stream_info", 0);
		mediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "rtsp_transport", "udp");
		mediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "infbuf", 1);
	}

	/**
	 * Static entry used by the background task to run doPrepare on the given player.
	 */
	public static void prepareMediaPlayer(IjkLivePlayer player, String videoPath, boolean notifyBuffering,
			boolean needReset) {
		player.doPrepare(videoPath, notifyBuffering, needReset);
	}

	@Override
	public boolean saveSnapshot(String url) throws IOException {
		Logger.info(TAG, "Snapshot" + ":" + url + ",surfaceview:" + surfaceView + ",VideoWidth:" + videoWidth
				+ ",VideoHeight:" + videoHeight);
		// Without a known positive video size no capture is tried and false is returned.
		if (surfaceView != null && videoWidth > 0 && videoHeight > 0) {
			Bitmap bm;
			// decoder 2 is the hardware (mediacodec) decoder
			if (getVideoDecoder() == 2) {
				bm = captureFrameByHardware();
			} else {
				bm = captureFrameBySurface();
			}
			// Any capture returning null falls back to the retriever one second ahead.
			if (bm == null) {
				bm = captureFrameByRetriever();
			}

			if (bm != null) {
				Logger.info(TAG, "Snapshot return");
				// The result reports whether BitmapUtil wrote the bitmap to the given path.
				return BitmapUtil.saveBitmap(bm, url);
			} else {
				Logger.debug(TAG, "Snapshot get Bitmap faild!");
				return false;
			}
		}
		return false;
	}
}
