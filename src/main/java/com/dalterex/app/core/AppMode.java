package com.dalterex.app.core;

/**
 * The brand build the app runs as; read from the settings resource (app_mode).
 */
public enum AppMode {
    honourrobot, peztio, navycrest, hpmizhi, kroad, helloxd, lingjing, wolfbox, redtiger, aspiring;

    public final String value = name();
}
