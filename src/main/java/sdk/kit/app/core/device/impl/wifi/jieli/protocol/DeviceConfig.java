package sdk.kit.app.core.device.impl.wifi.jieli.protocol;

/**
 * What a Jieli camera's description (dev_desc.txt) says of it.
 */
public class DeviceConfig {
    public String uuid, sp, brand, model, version;
    public int camCount = 1;
    public int previewMode, previewResolution;
    public boolean track, video, cleanup;
    public boolean concurrentDownload;
}
