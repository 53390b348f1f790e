package com.dalterex.app.core.modules.camera.model;

/**
 * Stream parameters a camera reports for its front and rear streams (Device.capacity).
 */
public class StreamCapacity {
    public int mediaFormat;
    public int videoWidth;
    public int videoHeight;
    public int videoFps;
    public int mediaRearFormat;
    public int videoRearWidth;
    public int videoRearHeight;
    public int videoRearFps;
}
