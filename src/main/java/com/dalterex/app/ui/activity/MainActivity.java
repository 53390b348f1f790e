package com.dalterex.app.ui.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.SurfaceView;
import android.widget.TextView;

import app.core.media.player.BasePlayer;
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

import sdk.common.libs.config.DecoderConfig;

/**
 * The launcher: connects to the camera whose address the settings give (the preferences
 * "camera" override the resource defaults), shows its state and its live view.
 */
public class MainActivity extends BaseActivity {
    public static final String PREFS = "camera";

    private TextView statusView;
    private String host;
    private boolean connecting = true;
    /** The live view of the connected camera. */
    public BasePlayer livePlayer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        statusView = findViewById(R.id.main_status);
        findViewById(R.id.main_settings).setOnClickListener(v -> startActivity(new Intent(this, SettingsActivity.class)));
        findViewById(R.id.main_album).setOnClickListener(v -> startActivity(new Intent(this, RemoteAlbumActivity.class)));
        SharedPreferences prefs = getSharedPreferences(PREFS, MODE_PRIVATE);
        String family = prefs.getString("family", getString(R.string.camera_family));
        host = prefs.getString("host", getString(R.string.camera_host));
        int httpPort = prefs.getInt("http_port", getResources().getInteger(R.integer.camera_http_port));
        int eventPort = prefs.getInt("event_port", getResources().getInteger(R.integer.camera_event_port));
        EventBus.getDefault().register(this);
        CameraService service = DalterexSDK.getModule(CameraService.class);
        new Thread(() -> {
            Device dev = service.connect(family, host, httpPort, eventPort);
            runOnUiThread(() -> {
                connecting = false;
                if (dev == null) {
                    refresh();
                } else {
                    showLive(dev);
                }
            });
        }, "connect").start();
        refresh();
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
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
        if (isDestroyed()) {
            return;
        }
        // The NVT camera's stream; a Jieli camera's router gives its preview URL.
        String url = dev.devType == Device.TYPE_JIELI
                ? DalterexSDK.getModule(CameraService.class).deviceRouter.queryPreviewUrl(dev) : dev.streamLiveUrl;
        SurfaceView surface = findViewById(R.id.main_live);
        livePlayer = DecoderConfig.isSupportCurPlayer == 0 ? new SoftLivePlayer(surface, this)
                : new IjkLivePlayer(surface, this);
        EventHandler.getInstance().listener = (what, data) -> {
            if (what == 4097) {
                runOnUiThread(() -> showLive(dev));
            }
        };
        livePlayer.setMediaPath(url, 0);
    }

    private void refresh() {
        Device dev = DalterexSDK.getModule(CameraService.class).curConnectedDevice;
        if (dev == null) {
            statusView.setText(getString(connecting ? R.string.main_connecting : R.string.main_not_connected, host));
            return;
        }
        statusView.setText(getString(R.string.main_device_state, dev.ipAddrStr, dev.version,
                dev.status.getBatteryStatus(), dev.status.batteryCapactiy, dev.status.sdcardState,
                getString(dev.recordInfo.isStarted ? R.string.main_recording : R.string.main_not_recording),
                dev.status.gpsStatus));
    }
}
