package com.dalterex.app.core.modules.album.model;

/**
 * A file of the local album, downloaded from the camera.
 */
public class LocalFile {
    private final String localUrl;

    public LocalFile(String localUrl) {
        this.localUrl = localUrl;
    }

    public String getLocalUrl() {
        return localUrl;
    }

    /** An image stands as its own thumbnail. */
    public String getThumbnailPath() {
        return localUrl;
    }
}
