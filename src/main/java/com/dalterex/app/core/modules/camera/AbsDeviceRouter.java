/*
 * Base for the router of one camera family. The constructor finds the camera module and opens the
 * login store, and subclasses carry out connecting, file listing and downloads, settings, preview
 * and commands for that family. CameraService keeps the connected router in deviceRouter, and
 * RemoteResService's thumbnail worker calls downloadFileThumbnail on it.
 */
package com.dalterex.app.core.modules.camera;

import android.content.Context;

import app.jieli.router.SettingRouter;

import core.command.CommandResult;

import com.dalterex.app.core.modules.album.model.RemoteFile;
import com.dalterex.app.core.modules.album.model.RemoteVideo;
import com.dalterex.app.core.modules.album.model.VTrack;
import com.dalterex.app.core.modules.base.DalterexSDK;
import com.dalterex.app.core.modules.camera.model.Device;
import com.dalterex.app.core.modules.camera.service.CameraService;

import java.io.IOException;

import sdk.kit.common.net.error.DownloadException;
import sdk.kit.common.net.listener.DownloadListener;
import sdk.kit.common.net.model.UrlInfo;

/**
 * What a camera family's router does: connect, files, settings screen, preview and commands.
 */
public abstract class AbsDeviceRouter {
    public final CameraService devMgr;
    public final DeviceDao devDao;
    public SettingRouter settingRouter;

    /**
     * The lookup goes through DalterexSDK, so a router must not be built before init has
     * registered CameraService; otherwise devMgr is null.
     */
    public AbsDeviceRouter(Context ctx) {
        devMgr = DalterexSDK.getModule(CameraService.class);
        devDao = new DeviceDao(ctx);
    }

    /** 0 when connected, -1 when the camera refused. */
    public abstract int connectDev(Device device, int ssidTag, boolean auto);

    public abstract int initDevceBaseInfo(Device device);

    public abstract int getDevInfosWhenConnected(Device device);

    public abstract boolean deleteRemoteFile(Device device, RemoteFile remoteFile);

    /**
     * The thumbnail worker in RemoteResService catches this IOException, logs it and goes on with
     * the next queued image; its download gate is still released in a finally block.
     */
    public abstract boolean downloadFileThumbnail(Device device, RemoteFile remoteFile) throws IOException;

    /**
     * Failures arrive as DownloadException, which is separate from the IOException of the
     * thumbnail call.
     */
    public abstract void downloadImage(Device device, RemoteFile remoteFile, DownloadListener dlistener) throws DownloadException;

    public abstract void downloadVideo(Device device, RemoteFile remoteFile, DownloadListener dlistener) throws DownloadException;

    public abstract boolean downloadTrack(Device device, RemoteVideo remoteVideo, VTrack trackInfo);

    public abstract String getPlayBackFileUrl(UrlInfo urlInfo, RemoteFile remoteFile);

    public abstract CommandResult handleDeviceRemoteFileList(Device device);

    public abstract CommandResult intoSettingUi(Device device, boolean isForward);

    public abstract CommandResult queryMicStatus(Device device);

    public abstract String queryPreviewUrl(Device device);

    public abstract CommandResult restoreFactorySettings(Device device);

    public abstract int switchCamera(Device device);

    public abstract String getUploadUrl(Device device, int action);

    public abstract CommandResult takePhoto(Device device, int mode);
}
