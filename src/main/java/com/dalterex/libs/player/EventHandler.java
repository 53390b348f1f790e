package com.dalterex.libs.player;

import android.os.Bundle;

/**
 * Hands the players' callback codes to whoever listens: 259 cache progress (Bundle "cache_value",
 * "percent"), 260 started, 261 paused, 274 first picture shown, 276 data source set, 4097 error.
 */
public final class EventHandler {
    private static final EventHandler INSTANCE = new EventHandler();

    public interface Listener {
        void onPlayerEvent(int what, Bundle data);
    }

    /** Called on the thread that reports. */
    public volatile Listener listener;

    private EventHandler() {
    }

    public static EventHandler getInstance() {
        return INSTANCE;
    }

    public void callback(int what, Bundle data) {
        Listener l = listener;
        if (l != null) {
            l.onPlayerEvent(what, data);
        }
    }
}
