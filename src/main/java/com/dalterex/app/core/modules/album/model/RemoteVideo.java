package com.dalterex.app.core.modules.album.model;

/**
 * A video on the camera; times in seconds.
 */
public class RemoteVideo extends RemoteFile {
    public long startTime;
    public long duration;
    public long endTime;
    /** 1 for an emergency recording. */
    public int makeType;
}
