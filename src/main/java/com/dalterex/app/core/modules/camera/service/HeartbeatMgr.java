package com.dalterex.app.core.modules.camera.service;

import sdk.kit.common.base.util.ThreadUtil;

/**
 * Keeps a camera connection alive: beats every MAIL_CHECK_PERIOD seconds (half the timeout the
 * camera reports) until stopped.
 */
public class HeartbeatMgr {
    public static int MAIL_CHECK_PERIOD = 5;

    private volatile boolean running = true;

    public HeartbeatMgr(Runnable beat) {
        Thread thread = new Thread(() -> {
            while (running) {
                ThreadUtil.sleep(Math.max(1, MAIL_CHECK_PERIOD) * 1000L);
                if (running) {
                    beat.run();
                }
            }
        }, "heartbeat");
        thread.setDaemon(true);
        thread.start();
    }

    public void stop() {
        running = false;
    }
}
