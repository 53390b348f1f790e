package com.dalterex.app.core.modules.album.model;

import com.dalterex.app.core.modules.base.service.StorageMgr;

import java.io.File;

import sdk.kit.common.base.util.FileUtil;

/**
 * A file on the camera. Files sort newest first.
 */
public class RemoteFile implements Comparable<RemoteFile> {
    /** "/" and the path on the camera. */
    public String remoteUrl;
    /** The path on the camera as its index gives it. */
    public String remoteOrginUrl;
    public String name;
    /** ms */
    public long createTime;
    public long fileSize;
    /** 1 front, 2 rear camera; 0 on a single-camera device. */
    public int postion;
    /** 4 once the file is in the local album. */
    public int downStatus;
    public String thumbnailBigLocalPath;
    public LocalFile localFile;

    public String getDownloadDestPath() {
        return StorageMgr.DOWNLOAD_PATH + name;
    }

    public String getThumbnailLocalPath() {
        return StorageMgr.THUMBNAIL_PATH + FileUtil.hashName(remoteUrl) + ".jpg";
    }

    /** In the local album: registered there and its file present. */
    public boolean isDownloaded() {
        return localFile != null && new File(localFile.getLocalUrl()).isFile();
    }

    public boolean isThumbnailBigExists() {
        thumbnailBigLocalPath = StorageMgr.THUMBNAIL_PATH + FileUtil.hashName(remoteUrl) + "_big.jpg";
        return new File(thumbnailBigLocalPath).exists();
    }

    @Override
    public int compareTo(RemoteFile other) {
        return Long.compare(other.createTime, createTime);
    }
}
