package com.dalterex.app.core.modules.base.service;

import android.content.Context;

import java.io.File;

/**
 * The app's folders, under its own storage; set by init at start. Each path ends with "/".
 */
public final class StorageMgr {
    /** Downloaded index and description files. */
    public static String TEMP_CACHE_FILE_PATH;
    /** Thumbnails of the camera's files. */
    public static String THUMBNAIL_PATH;
    /** Overlay frames made for a video. */
    public static String TEMP_CACHE_FILE_VIDEO_PATH;
    /** Files downloaded from the camera. */
    public static String DOWNLOAD_PATH;

    private StorageMgr() {
    }

    public static void init(Context context) {
        TEMP_CACHE_FILE_PATH = folder(context.getCacheDir(), "temp");
        THUMBNAIL_PATH = folder(context.getCacheDir(), "thumbnail");
        TEMP_CACHE_FILE_VIDEO_PATH = folder(context.getCacheDir(), "video");
        DOWNLOAD_PATH = folder(context.getFilesDir(), "download");
    }

    private static String folder(File parent, String name) {
        File dir = new File(parent, name);
        dir.mkdirs();
        return dir.getAbsolutePath() + "/";
    }
}
