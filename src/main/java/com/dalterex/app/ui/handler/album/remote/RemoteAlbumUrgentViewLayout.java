/*
 * Urgent-event tab of the remote album list. Its file list and the further entries loaded after it
 * both come from the album service's warn lists. It rewrites the inherited empty state with
 * urgent-specific text and views.
 */
package com.dalterex.app.ui.handler.album.remote;

import android.content.Context;
import android.util.AttributeSet;

import com.dalterex.app.R;
import com.dalterex.app.core.modules.album.model.RemoteFile;
import com.dalterex.app.core.modules.base.DalterexSDK;
import com.dalterex.app.core.modules.camera.model.Device;
import com.dalterex.app.core.modules.camera.service.CameraService;

import java.util.List;

public class RemoteAlbumUrgentViewLayout extends RemoteAlbumListLayout {
    public RemoteAlbumUrgentViewLayout(Context context) {
        super(context);
        this.currentTab = INDEX_TAB_URGENT;
        this.tabTitle = getString(R.string.tab_urgent_event);
    }
    public RemoteAlbumUrgentViewLayout(Context context, AttributeSet attrs) {
        // Unlike the single-argument constructor, this one sets neither currentTab nor tabTitle
        // here.
        super(context, attrs);
    }


    @Override
    public List<RemoteFile> getFileList() {
        return albumService.getWarnFileList();
    }

    @Override
    public List<RemoteFile> getMoreFileList() {
        return albumService.getWarnFileMoreList();
    }

    @Override
    public void updateEmptyState() {
        // The base state goes first, so the urgent text and visibilities set next override it.
        super.updateEmptyState();
        emptyTipView.setText(context.getString(R.string.title_urgent_nodata));
        emptyIconView.setVisibility(GONE);
        emptyActionView.setVisibility(GONE);
        urgentTipView.setVisibility(VISIBLE);
        CameraService service = DalterexSDK.getModule(CameraService.class);
        Device device = service.curConnectedDevice;
        // An NVT camera hides the urgent action; with no connected device the visibility left by the
        // base stays.
        if (null != device && device.devType == Device.TYPE_NVT)
            urgentActionView.setVisibility(GONE);
    }

    @Override
    public List<String> getAllImagesUrls() {
        // Both URL lists are null rather than empty for this tab, so a caller must null-check
        // before iterating.
        return null;
    }

    @Override
    public List<String> getAllVideoUrls() {
        return null;
    }
}
