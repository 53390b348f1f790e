package com.dalterex.app.core.modules.camera.model;

/**
 * A connected (or known) camera: its identity, address, live state and parameters.
 */
public class Device {
    public String devUuid;
    public String sp;
    public String model;
    public String brand;
    public String version;
    /** 1 for an NVT camera, 8 for a Jieli camera; picks the settings table. */
    public int devType;
    public int uCode;
    public String ipAddrStr;
    /** Port of the camera's HTTP command server. */
    public int httpPort = 80;
    public String updateUrlAction;
    public String streamLiveUrl;
    public String photoLiveUrl;
    public long lastAccessDate;
    public long sdCapacity;

    public final DeviceParamInfo params = new DeviceParamInfo();
    public final DeviceState status = new DeviceState();
    public final RecordInfo recordInfo = new RecordInfo();
    public final StreamCapacity capacity = new StreamCapacity();

    public String getModel() {
        return model;
    }

    public String getSp() {
        return sp;
    }

    public String getBrand() {
        return brand;
    }
}
