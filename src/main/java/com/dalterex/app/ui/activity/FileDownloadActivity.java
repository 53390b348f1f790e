/*
 * Copies the album's tmpDownFileList, then on a BackgroundTask downloads each entry in turn
 * through the camera's device router, with images and videos sent to separate router calls. Each
 * file gets a listener that records its new local album file when the router calls it back. The
 * number of files reported downloaded picks the closing toast, and then the screen finishes.
 */
package com.dalterex.app.ui.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.dalterex.app.R;
import com.dalterex.app.core.modules.album.model.RemoteFile;
import com.dalterex.app.core.modules.album.model.RemoteImage;
import com.dalterex.app.core.modules.album.service.AlbumService;
import com.dalterex.app.core.modules.base.DalterexSDK;
import com.dalterex.app.core.modules.camera.service.CameraService;
import com.dalterex.app.ui.activity.abs.BaseActivity;

import java.util.ArrayList;
import java.util.List;

import lib.sdk.common.base.toast.ToastUtil;
import lib.sdk.common.base.util.async.BackgroundTask;
import sdk.kit.common.base.util.Logger;
import sdk.kit.common.net.listener.DownloadListener;

/**
 * Downloads the files that tmpDownFileList holds into the local album, one after another, shows
 * its progress and closes when done.
 */
public class FileDownloadActivity extends BaseActivity {
    public final List<RemoteFile> files = new ArrayList<>();
    public TextView progressView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        progressView = new TextView(this);
        setContentView(progressView);
        AlbumService album = DalterexSDK.getModule(AlbumService.class);
        // Only the references are copied into this screen's own list, so clearing or refilling
        // tmpDownFileList later, as the playback screen does, leaves this loop's list unchanged.
        files.addAll(album.remoteResService.tmpDownFileList);
        CameraService camera = DalterexSDK.getModule(CameraService.class);
        new BackgroundTask<Object, Integer>() {
            @Override
            public Integer doInBackground(Object param) {
                int done = 0;
                for (int i = 0; i < files.size(); i++) {
                    RemoteFile file = files.get(i);
                    // The arguments are the one-based position and the total, so the third file of
                    // five gives 3 and 5. The loop runs in doInBackground, so the text goes
                    // through runOnUiThread.
                    String progress = getString(R.string.album_downloading, i + 1, files.size());
                    runOnUiThread(() -> progressView.setText(progress));
                    DownloadListener register = path -> {
                        file.localFile = album.localResService.newFileDownload(file);
                        file.downStatus = 4;
                    };
                    try {
                        if (file instanceof RemoteImage) {
                            camera.deviceRouter.downloadImage(camera.curConnectedDevice, file, register);
                        } else {
                            camera.deviceRouter.downloadVideo(camera.curConnectedDevice, file, register);
                        }
                        // A file counts only when isDownloaded says so after the router returns. A
                        // thrown exception is logged with the file's URL, the file stays uncounted
                        // and the loop goes on.
                        done += file.isDownloaded() ? 1 : 0;
                    } catch (Exception e) {
                        Logger.warn("FileDownloadActivity", file.remoteUrl + ": " + e);
                    }
                }
                return done;
            }

            @Override
            public void onPostExecute(Integer done) {
                // The success text shows only when every file counted. With three files and one
                // failing, done is 2 and the failure text shows. An empty list gives 0 == 0 and
                // the success text.
                ToastUtil.show(done == files.size() ? R.string.dialog_save_to_local_album_des : R.string.album_download_failed);
                finish();
            }
        }.execute();
    }
}
