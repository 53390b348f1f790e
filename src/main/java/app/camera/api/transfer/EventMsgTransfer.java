package app.camera.api.transfer;

/**
 * Marker created with DeviceEventHandler; the first commit uses no member of it.
 */
public class EventMsgTransfer {
}
