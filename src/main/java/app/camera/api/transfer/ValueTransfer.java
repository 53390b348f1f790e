package app.camera.api.transfer;

/**
 * Marker created with DeviceParamHandler; the first commit uses no member of it.
 */
public class ValueTransfer {
}
