package com.dalterex.app.core.fw.msg;

/**
 * A camera notice posted on the default EventBus: an id (see the posting code) and its payload.
 */
public class CameraEBusMsg {
    public final int msgId;
    public final Object param;

    public CameraEBusMsg(int msgId, Object param) {
        this.msgId = msgId;
        this.param = param;
    }
}
