package com.dalterex.app.core.modules.album.model;

import java.io.File;

/**
 * A photo on the camera. Its big thumbnail is the full picture fetched ahead of a download.
 */
public class RemoteImage extends RemoteFile {
    public boolean isThumbnailExists() {
        return new File(getThumbnailLocalPath()).exists();
    }

    public String getBigThumbnailLocalPath() {
        isThumbnailBigExists(); // names thumbnailBigLocalPath
        return thumbnailBigLocalPath;
    }

    /** A big picture of it is local: its big thumbnail or the downloaded file. */
    public boolean isSomeThumbnailBigExists() {
        return isThumbnailBigExists() || isDownloaded();
    }
}
