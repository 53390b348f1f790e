package com.dalterex.app.core.modules.camera.model;

/**
 * Live state of a camera (Device.status): battery, cards, GPS and connection.
 */
public class DeviceState {
    private int batteryStatus = -1;
    public int batteryCapactiy = -1;
    public int sdcardState = -1;
    /** -99 until the first parsed fix; -999 while the GPS plugin reports status 1. */
    public int gpsStatus = -99;
    public String updateSourceUrl;
    public int emmcState = -1;
    public boolean isConnected;

    public int getBatteryStatus() {
        return batteryStatus;
    }

    public void setBatteryStatus(int batteryStatus) {
        this.batteryStatus = batteryStatus;
    }

    /** Stores the capacity and tells whether it changed. */
    public boolean setBatteryCapactiy(int capacity) {
        boolean changed = capacity != batteryCapactiy;
        batteryCapactiy = capacity;
        return changed;
    }
}
