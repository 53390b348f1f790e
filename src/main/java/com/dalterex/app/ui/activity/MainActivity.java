/*
 * Launcher activity that reads the camera's family, host and ports from preferences, connects on a
 * background thread and then starts the live view. The camera buttons go through command, which
 * runs the action off the main thread for the device connected at tap time and refreshes
 * afterwards. The state text is refreshed by a one-second ticker while resumed, by every
 * CameraEBusMsg and after each command. NVT and Jieli cameras differ in how preview starts, how
 * recording toggles and how the camera switches.
 */
package com.dalterex.app.ui.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.SurfaceView;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import app.core.media.player.BasePlayer;
import app.core.media.player.PlayerStatus.PlayerState;
import app.core.media.player.Snapshotable;
import app.jieli.router.CmdSender;
import app.live.player.IjkLivePlayer;
import app.live.player.SoftLivePlayer;

import com.dalterex.app.R;
import com.dalterex.app.core.fw.msg.CameraEBusMsg;
import com.dalterex.app.core.modules.base.DalterexSDK;
import com.dalterex.app.core.modules.camera.model.Device;
import com.dalterex.app.core.modules.camera.service.CameraService;
import com.dalterex.app.ui.activity.abs.BaseActivity;
import com.dalterex.libs.player.EventHandler;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.io.File;
import java.io.IOException;

import lib.sdk.common.base.util.async.BackgroundTask;
import sdk.common.libs.config.DecoderConfig;
import sdk.kit.app.core.device.api.SettingApi;
import sdk.kit.common.base.util.NamedTask;
import sdk.kit.common.base.util.TaskRunner;

import static com.dalterex.app.core.custom.api.AbsApi.*;

/**
 * The launcher: connects to the camera whose address the settings give (the preferences
 * "camera" override the resource defaults), shows its state and its live view, and sends the camera
 * its commands from the buttons.
 */
public class MainActivity extends BaseActivity {
    public static final String PREFS = "camera";

    private TextView statusView;
    private String host;
    /**
     * Stays true until the connect thread finishes, so while it runs refresh shows the connecting
     * text rather than the not-connected text.
     */
    private boolean connecting = true;
    private final Handler handler = new Handler(Looper.getMainLooper());
    /** Refreshes the state text once a second while the launcher is resumed. */
    private final Runnable ticker = new Runnable() {
        @Override
        public void run() {
            refresh();
            // Reposts itself, so one post in onResume keeps it ticking until onPause removes it.
            handler.postDelayed(this, 1000);
        }
    };
    /** The live view of the connected camera. */
    public BasePlayer livePlayer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        statusView = findViewById(R.id.main_status);
        findViewById(R.id.main_settings).setOnClickListener(v -> startActivity(new Intent(this, SettingsActivity.class)));
        findViewById(R.id.main_album).setOnClickListener(v -> startActivity(new Intent(this, RemoteAlbumActivity.class)));
        findViewById(R.id.main_record).setOnClickListener(v -> command(this::toggleRecord));
        findViewById(R.id.main_photo).setOnClickListener(v -> command(dev -> service().deviceRouter.takePhoto(dev, 0)));
        findViewById(R.id.main_switch_camera).setOnClickListener(v -> command(this::switchCamera));
        findViewById(R.id.main_mode).setOnClickListener(v -> command(this::switchMode));
        findViewById(R.id.main_snapshot).setOnClickListener(v -> snapshot());
        // Each value falls back to its resource default when the preference is absent.
        SharedPreferences prefs = getSharedPreferences(PREFS, MODE_PRIVATE);
        String family = prefs.getString("family", getString(R.string.camera_family));
        host = prefs.getString("host", getString(R.string.camera_host));
        int httpPort = prefs.getInt("http_port", getResources().getInteger(R.integer.camera_http_port));
        int eventPort = prefs.getInt("event_port", getResources().getInteger(R.integer.camera_event_port));
        // Registered before the connect thread starts, so messages posted during connection
        // already refresh the view.
        EventBus.getDefault().register(this);
        CameraService service = service();
        new Thread(() -> {
            // The connection runs on its own thread. For an NVT camera, startLive sends the
            // preview and live commands there too, before the player is built on the main thread.
            Device dev = service.connect(family, host, httpPort, eventPort);
            if (dev != null) {
                startLive(dev);
            }
            runOnUiThread(() -> {
                // Cleared on the main thread, where refresh reads it. A failed connect leaves the
                // not-connected text with the host.
                connecting = false;
                if (dev == null) {
                    refresh();
                } else {
                    showLive(dev);
                }
            });
        }, "connect").start();
        // Shows the connecting text right away while the thread works.
        refresh();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The first tick comes a second after resume.
        handler.postDelayed(ticker, 1000);
        // the live view ends when its surface goes; shown again, it plays the stream again
        if (livePlayer != null && livePlayer.curStatus == PlayerState.PLAYER_END) {
            command(dev -> {
                startLive(dev);
                runOnUiThread(() -> showLive(dev));
            });
        }
    }

    @Override
    protected void onPause() {
        handler.removeCallbacks(ticker);
        super.onPause();
    }

    @Override
    protected void onStop() {
        // Turns an NVT camera's preview off when the screen is no longer visible. With no camera
        // connected, command does nothing.
        command(dev -> {
            if (dev.devType == Device.TYPE_NVT) {
                SettingApi.invoke(dev, Media_Video_SetPreviewAction, "0");
            }
        });
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        // Clears the shared event handler's listener so that it no longer calls showLive for this
        // destroyed screen.
        EventHandler.getInstance().listener = null;
        if (livePlayer != null) {
            livePlayer.destroy();
        }
        super.onDestroy();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceiveMsg(CameraEBusMsg msg) {
        refresh();
    }

    /**
     * Plays the camera's live stream on the SurfaceView in the IJK player, or decoded in software
     * once that player has failed (its error sets DecoderConfig.isSupportCurPlayer to 0).
     */
    private void showLive(Device dev) {
        // Event handler callbacks and background tasks post here, possibly after the activity has
        // been destroyed.
        if (isDestroyed()) {
            return;
        }
        if (livePlayer != null) {
            // The old player is destroyed before a new one takes the same surface.
            livePlayer.destroy();
        }
        // The NVT camera's stream; a Jieli camera's router gives its preview URL.
        String url = dev.devType == Device.TYPE_JIELI
                ? service().deviceRouter.queryPreviewUrl(dev) : dev.streamLiveUrl;
        SurfaceView surface = findViewById(R.id.main_live);
        livePlayer = DecoderConfig.isSupportCurPlayer == 0 ? new SoftLivePlayer(surface, this)
                : new IjkLivePlayer(surface, this);
        // When the event handler reports 4097, the view is built again on the main thread.
        // showLive reads isSupportCurPlayer anew at that point, so a value set to 0 in the
        // meantime picks SoftLivePlayer.
        EventHandler.getInstance().listener = (what, data) -> {
            if (what == 4097) {
                runOnUiThread(() -> showLive(dev));
            }
        };
        livePlayer.setMediaPath(url, 0);
    }

    /** Before the launcher plays an NVT camera's stream, the camera starts its preview and live stream. */
    private static void startLive(Device dev) {
        if (dev.devType == Device.TYPE_NVT) {
            SettingApi.invoke(dev, Media_Video_SetPreviewAction, "1");
            SettingApi.invoke(dev, Media_Start_Live, "1");
        }
    }

    private interface Command {
        void run(Device dev);
    }

    /** Runs the command for the connected camera off the main thread, then refreshes the state text. */
    private void command(Command command) {
        // Read at tap time on the main thread. Before any camera is connected, the command is
        // dropped and nothing refreshes.
        Device dev = service().curConnectedDevice;
        if (dev == null) {
            return;
        }
        new BackgroundTask<Void, Void>() {
            @Override
            public Void doInBackground(Void param) {
                command.run(dev);
                return null;
            }

            @Override
            public void onPostExecute(Void result) {
                refresh();
            }
        }.execute();
    }

    private void toggleRecord(Device dev) {
        // If the camera is recording, this asks it to stop; otherwise it asks it to start.
        boolean start = !dev.recordInfo.isStarted;
        if (dev.devType == Device.TYPE_JIELI) {
            ((CmdSender) service().cmdSender).setMediaRecordStatus(dev, start);
            return;
        }
        dev.recordInfo.isOperating = true;
        try {
            SettingApi.invoke(dev, Media_Video_SetRecordStatus, start ? "1" : "0");
        } finally {
            dev.recordInfo.isOperating = false;
        }
        // Asks the camera for its record status and record time after the change.
        SettingApi.invoke(dev, Media_Video_GetRecordStatus, null);
        SettingApi.invoke(dev, Media_Video_GetRecordTime, null);
    }

    /** The next camera of the device's cameras; then the live view plays that camera's stream. */
    private void switchCamera(Device dev) {
        if (dev.devType == Device.TYPE_JIELI) {
            service().deviceRouter.switchCamera(dev);
            // the router switches on TaskRunner; this runs after it
            TaskRunner.execute(new NamedTask("replay") {
                @Override
                public void vrun() {
                    runOnUiThread(() -> showLive(dev));
                }
            });
            return;
        }
        // Wraps round: with three options and index 2, the next is (2 + 1) % 3 = 0. refresh shows
        // the switch button only when there is more than one option.
        int next = (dev.params.camNumIndex + 1) % dev.params.camNumOptions.length;
        if (SettingApi.invoke(dev, Media_Play_SwitchCamera, String.valueOf(next)).isSuccess()) {
            // The index moves only when the camera accepts, but the live view is rebuilt either
            // way.
            dev.params.camNumIndex = next;
        }
        runOnUiThread(() -> showLive(dev));
    }

    /** Photo mode (1) and back to video mode (0); the mode-reset event is ignored meanwhile. */
    private void switchMode(Device dev) {
        CameraService service = service();
        // Any mode other than 0 goes to 0, so 0 becomes 1 and 1 becomes 0.
        int mode = service.curWorkMode == 0 ? 1 : 0;
        service.isSwitchingMode = true;
        try {
            if (SettingApi.invoke(dev, Media_Work_SetWorkMode, String.valueOf(mode)).isSuccess()) {
                // The cached mode changes only on success, and isSwitchingMode is cleared in
                // finally even if the call throws.
                service.curWorkMode = mode;
            }
        } finally {
            service.isSwitchingMode = false;
        }
    }

    /** Saves the live view's picture into the app's files folder and tells where. */
    private void snapshot() {
        // The player and the file are fixed at tap time, and the millisecond timestamp keeps file
        // names apart between taps.
        BasePlayer player = livePlayer;
        File file = new File(getFilesDir(), "snapshot_" + System.currentTimeMillis() + ".jpg");
        new BackgroundTask<Void, Boolean>() {
            @Override
            public Boolean doInBackground(Void param) {
                try {
                    // Returns false when there is no player, when the player is not Snapshotable,
                    // or when saving throws IOException.
                    return player instanceof Snapshotable && ((Snapshotable) player).saveSnapshot(file.getPath());
                } catch (IOException e) {
                    return false;
                }
            }

            @Override
            public void onPostExecute(Boolean saved) {
                // The success text carries the full path of the file.
                Toast.makeText(MainActivity.this, saved ? getString(R.string.main_snapshot_saved, file.getPath())
                        : getString(R.string.main_snapshot_failed), Toast.LENGTH_SHORT).show();
            }
        }.execute();
    }

    private static CameraService service() {
        return DalterexSDK.getModule(CameraService.class);
    }

    private void refresh() {
        Device dev = service().curConnectedDevice;
        boolean jieli = dev != null && dev.devType == Device.TYPE_JIELI;
        findViewById(R.id.main_photo).setVisibility(jieli ? View.VISIBLE : View.GONE);
        // The photo button shows only for Jieli cameras, the mode button only for a connected
        // non-Jieli camera, and the switch button only when there is more than one camera option.
        findViewById(R.id.main_mode).setVisibility(dev != null && !jieli ? View.VISIBLE : View.GONE);
        String[] cameras = dev == null ? null : dev.params.camNumOptions;
        findViewById(R.id.main_switch_camera).setVisibility(cameras != null && cameras.length > 1 ? View.VISIBLE : View.GONE);
        if (dev == null) {
            statusView.setText(getString(connecting ? R.string.main_connecting : R.string.main_not_connected, host));
            return;
        }
        // The record time is divided by 1000 in integer math, so 65400 shows as 65.
        statusView.setText(getString(R.string.main_device_state, dev.ipAddrStr, dev.version,
                dev.status.getBatteryStatus(), dev.status.batteryCapactiy, dev.status.sdcardState,
                getString(dev.recordInfo.isStarted ? R.string.main_recording : R.string.main_not_recording),
                dev.recordInfo.times / 1000, dev.status.gpsStatus, dev.params.voiceMicrophone,
                service().curWorkMode));
    }
}
