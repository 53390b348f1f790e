/*
 * Deletes the pager's current remote file. The constructor fixes which file, doInBackground asks
 * the camera's router to delete it off the main thread, and onPostExecute updates the activity's
 * two parallel lists and its views.
 */
package lib.sdk.core.ui.task;

import android.view.View;

import com.dalterex.app.R;
import com.dalterex.app.core.modules.album.model.RemoteFile;
import com.dalterex.app.core.modules.base.DalterexSDK;
import com.dalterex.app.core.modules.camera.service.CameraService;
import com.dalterex.app.ui.activity.RemoteImagePagerActivity;

import lib.sdk.common.base.util.async.BackgroundTask;

/**
 * Deletes the pager's current file on the camera; once the camera has done so, the file leaves
 * the pager's lists and the pager is told (onFileDeleted).
 */
public class DeleteFileTask extends BackgroundTask<Object, Boolean> {
    private final RemoteImagePagerActivity activity;
    private final RemoteFile file;

    public DeleteFileTask(RemoteImagePagerActivity activity) {
        this.activity = activity;
        // The file is taken at construction, so a later change of currentIndex does not change
        // what is deleted.
        this.file = activity.remoteFiles.get(activity.currentIndex);
    }

    @Override
    public Boolean doInBackground(Object param) {
        CameraService camera = DalterexSDK.getModule(CameraService.class);
        // With no router the result is false and nothing is sent to the camera.
        return camera.deviceRouter != null && camera.deviceRouter.deleteRemoteFile(camera.curConnectedDevice, file);
    }

    @Override
    public void onPostExecute(Boolean deleted) {
        // A destroyed pager's views are not touched.
        if (activity.isDestroyed()) return;
        activity.waitProgressView.setVisibility(View.GONE);
        if (!deleted) {
            activity.showMessage(R.string.comm_file_del_failed);
            return;
        }
        // The file is found again by indexOf rather than by currentIndex. The same index is
        // removed from remoteUrls so that both lists stay aligned before onFileDeleted reads them.
        int i = activity.remoteFiles.indexOf(file);
        activity.remoteFiles.remove(i);
        activity.remoteUrls.remove(i);
        activity.onFileDeleted();
    }
}
