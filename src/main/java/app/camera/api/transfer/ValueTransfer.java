package app.camera.api.transfer;

/**
 * Marker created with DeviceParamHandler; it has no members.
 */
public class ValueTransfer {
}
