/*
 * Fills the photos tab from the album service's lapse-file lists. The image pager gets every
 * listed file's URL, and no video URLs are offered.
 */
package com.dalterex.app.ui.handler.album.remote;

import android.content.Context;

import com.dalterex.app.R;
import com.dalterex.app.core.modules.album.model.RemoteFile;

import java.util.ArrayList;
import java.util.List;

/** The photos tab: the camera's photos, which its router lists as lapse files. */
public class RemoteAlbumImageViewLayout extends RemoteAlbumListLayout {
    public RemoteAlbumImageViewLayout(Context context) {
        super(context);
        // The base class reads currentTab, for example to keep the urgent rows hidden on this tab.
        this.currentTab = INDEX_TAB_IMAGE_OR_EVENT;
        this.tabTitle = getString(R.string.tab_image);
    }

    @Override
    public List<RemoteFile> getFileList() {
        return albumService.getLapseFileList();
    }

    @Override
    public List<RemoteFile> getMoreFileList() {
        return albumService.getLapseFileMoreList();
    }

    @Override
    public List<String> getAllImagesUrls() {
        List<String> urls = new ArrayList<>();
        // Takes every file in the current list without checking its type.
        for (RemoteFile file : files) {
            urls.add(file.remoteUrl);
        }
        return urls;
    }

    @Override
    public List<String> getAllVideoUrls() {
        return new ArrayList<>();
    }
}
