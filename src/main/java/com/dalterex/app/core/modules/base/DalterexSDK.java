/*
 * Holds app-wide static state and a registry of module singletons, both filled by init. init
 * stores the application context, loads the configuration, creates the storage folders, reads the
 * app mode from a string resource, and registers the camera and album services. Modules are then
 * found by their concrete class or by the name they were registered under.
 */
package com.dalterex.app.core.modules.base;

import android.content.Context;

import com.dalterex.app.R;
import com.dalterex.app.core.AppMode;
import com.dalterex.app.core.modules.album.service.AlbumService;
import com.dalterex.app.core.modules.base.service.StorageMgr;
import com.dalterex.app.core.modules.camera.service.CameraService;

import java.util.HashMap;
import java.util.Map;

/**
 * Entry point of the app's modules: the application class calls init once, and every part reaches
 * the modules through getModule.
 */
public final class DalterexSDK {
    public static AppMode appMode;
    public static final ConfigMgr configMgr = new ConfigMgr();
    public static Context appContext;

    private static final Map<Class<?>, Object> modules = new HashMap<>();
    private static final Map<String, Object> namedModules = new HashMap<>();

    private DalterexSDK() {
    }

    public static void init(Context context) {
        appContext = context.getApplicationContext();
        configMgr.load(appContext);
        StorageMgr.init(appContext);
        // AppMode.valueOf throws IllegalArgumentException when the resource text names no
        // constant, so init stops before any module is registered.
        appMode = AppMode.valueOf(appContext.getString(R.string.app_mode));
        register("module_camera", new CameraService());
        register("module_album", new AlbumService());
    }

    public static void register(String name, Object module) {
        // Keyed by the runtime class, so a lookup by a superclass or interface finds nothing, and
        // a second module of the same class replaces the first.
        modules.put(module.getClass(), module);
        namedModules.put(name, module);
    }

    public static <T> T getModule(Class<T> cls) {
        // cls.cast(null) returns null, so an unregistered class gives null rather than an
        // exception.
        return cls.cast(modules.get(cls));
    }

    public static Object getModule(String name) {
        return namedModules.get(name);
    }
}
