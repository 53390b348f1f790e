package com.dalterex.app.core.libs.maps.modle;

/**
 * The map providers the app can show; each has its own offline-map screen.
 */
public enum MapType {
    GOOGLE, BAIDU
}
