package com.dalterex.app.core.modules.album.model;

import com.dalterex.app.core.modules.base.service.StorageMgr;

import java.io.File;

import sdk.kit.common.base.util.FileUtil;

/**
 * The GPS track recorded with a video: the camera keeps it as a text file beside the video, with
 * the video's name and the extension txt.
 */
public class VTrack {
    /** Path of the GPS text on the camera. */
    public String associaVideoUrl;
    /** Where the GPS text is kept locally. */
    public String localUrl;

    public VTrack(RemoteVideo video) {
        String path = video.remoteOrginUrl;
        associaVideoUrl = path.substring(0, path.length() - FileUtil.getExtension(path).length()) + "txt";
        localUrl = StorageMgr.TEMP_CACHE_FILE_PATH + FileUtil.hashName(associaVideoUrl) + ".txt";
    }

    public boolean exist() {
        return new File(localUrl).isFile();
    }

    public void delete() {
        new File(localUrl).delete();
    }
}
