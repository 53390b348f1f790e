/*
 * Plays a camera video through IjkLivePlayer, using the playback URL the device router builds from
 * the device's address. Once a background task downloads the video's track, the default GPS
 * template is laid over the video. The album hands the video over as the first entry of
 * tmpDownFileList, and Download reuses that list to pass it on to FileDownloadActivity.
 */
package com.dalterex.app.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import app.lib.gps.data.model.tpl.TplManager;
import app.live.player.IjkLivePlayer;

import com.dalterex.app.R;
import com.dalterex.app.core.modules.album.model.RemoteVideo;
import com.dalterex.app.core.modules.album.model.VTrack;
import com.dalterex.app.core.modules.album.service.AlbumService;
import com.dalterex.app.core.modules.album.service.RemoteResService;
import com.dalterex.app.core.modules.base.DalterexSDK;
import com.dalterex.app.core.modules.camera.model.Device;
import com.dalterex.app.core.modules.camera.service.CameraService;
import com.dalterex.app.ui.activity.abs.BaseActivity;
import com.dalterex.app.ui.fw.gpstpl.DadaTplViewLayout;

import sdk.kit.common.base.util.NamedTask;
import sdk.kit.common.net.model.UrlInfo;

/**
 * Plays a video of the camera (the one the album hands over in tmpDownFileList) with its GPS track
 * drawn over it by the default template. A tap on the video pauses it or plays it on; Download
 * hands it to the download screen.
 */
public class PlaybackActivity extends BaseActivity {
    public IjkLivePlayer player;
    public DadaTplViewLayout overlay;
    public VTrack track;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_playback);
        overlay = findViewById(R.id.playback_overlay);
        CameraService service = DalterexSDK.getModule(CameraService.class);
        Device device = service.curConnectedDevice;
        RemoteResService files = DalterexSDK.getModule(AlbumService.class).remoteResService;
        // Only the first entry is used, and it must be a RemoteVideo or the cast throws
        // ClassCastException.
        RemoteVideo video = (RemoteVideo) files.tmpDownFileList.get(0);
        UrlInfo urlInfo = new UrlInfo();
        urlInfo.protocol = "http";
        // The router builds the playback URL from this protocol and host together with the video.
        urlInfo.host = device.ipAddrStr;
        player = new IjkLivePlayer(findViewById(R.id.playback_video), this);
        player.setMediaPath(service.deviceRouter.getPlayBackFileUrl(urlInfo, video), 0);
        player.surfaceView.setOnClickListener(v -> {
            if (player.isPlaying()) {
                player.pause();
            } else {
                player.play();
            }
        });
        findViewById(R.id.playback_download).setOnClickListener(v -> {
            // The download screen downloads everything in this list, so the list is cleared to
            // hold only this video.
            files.tmpDownFileList.clear();
            files.tmpDownFileList.add(video);
            startActivity(new Intent(this, FileDownloadActivity.class));
        });
        track = new VTrack(video);
        new NamedTask("download_track") {
            @Override
            public void vrun() {
                // The overlay appears only when downloadTrack returns true; otherwise the video
                // plays without it.
                if (service.deviceRouter.downloadTrack(device, video, track)) {
                    runOnUiThread(() -> {
                        // The task may finish after the screen closes, so a destroyed activity
                        // skips the overlay.
                        if (!isDestroyed()) {
                            overlay.setDataTpl(TplManager.getInstance().createDefault(), track, player);
                            overlay.setVisibility(View.VISIBLE);
                        }
                    });
                }
            }
        }.start();
    }

    @Override
    protected void onDestroy() {
        // Releases the player and the overlay, which was handed the player in setDataTpl.
        player.destroy();
        overlay.destroy();
        super.onDestroy();
    }
}
