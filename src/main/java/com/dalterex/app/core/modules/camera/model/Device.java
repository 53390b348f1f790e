package com.dalterex.app.core.modules.camera.model;

import sdk.kit.common.net.download.FileDownloader;

/**
 * A connected (or known) camera: its identity, address, live state and parameters.
 */
public class Device {
    /** Transport layer of the camera's files. */
    public static final int FILE_TP = 1;
    public static final int TYPE_NVT = 1;
    public static final int TYPE_JIELI = 8;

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

    public String toModelInfo() {
        return "sp " + sp + ", brand " + brand + ", model " + model + ", version " + version;
    }

    public boolean isMultiCam() {
        return params.getCamCount(this) > 1;
    }

    /** The way to the camera's files of this kind (FILE_TP: HTTP downloads of its paths). */
    public FileDownloader getTransportLayer(int kind) {
        return new FileDownloader("http://" + ipAddrStr + ":" + (devType == TYPE_JIELI ? 8080 : httpPort));
    }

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
