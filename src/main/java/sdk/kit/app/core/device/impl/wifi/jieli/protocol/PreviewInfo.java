package sdk.kit.app.core.device.impl.wifi.jieli.protocol;

/**
 * How to preview a camera: mode 1 is the local TCP endpoint, camIndex 0 the front camera,
 * resolution 2 fhd, 1 hd, else sd.
 */
public class PreviewInfo {
    public int mode;
    public int camIndex;
    public int resolution;
}
