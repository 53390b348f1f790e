package com.dalterex.app.core.fw.msg;

/**
 * An album notice posted on the default EventBus: an id (see the posting code) and its payload.
 */
public class AlbumEBusMsg {
    public final int msgId;
    public final Object param;

    public AlbumEBusMsg(int msgId, Object param) {
        this.msgId = msgId;
        this.param = param;
    }
}
