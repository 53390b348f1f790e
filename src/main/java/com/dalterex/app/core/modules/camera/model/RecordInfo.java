package com.dalterex.app.core.modules.camera.model;

/**
 * Recording state of a camera.
 */
public class RecordInfo {
    public boolean isStarted;
    /** Set while the app itself starts or stops recording. */
    public boolean isOperating;
    public boolean isSensorRecOn;
    public int uiHistoryStatus = -1;
    /** Recorded time in ms. */
    public long times;

    public void started() {
        isStarted = true;
    }

    public void stoped() {
        isStarted = false;
    }
}
