package app.camera.api.transfer;

/**
 * Marker created with DeviceEventHandler; it has no members.
 */
public class EventMsgTransfer {
}
