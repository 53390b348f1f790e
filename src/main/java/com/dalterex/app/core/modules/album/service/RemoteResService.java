package com.dalterex.app.core.modules.album.service;

import com.dalterex.app.core.fw.msg.AlbumEBusMsg;
import com.dalterex.app.core.modules.album.model.RemoteFile;
import com.dalterex.app.core.modules.album.model.RemoteImage;
import com.dalterex.app.core.modules.base.DalterexSDK;
import com.dalterex.app.core.modules.camera.model.Device;
import com.dalterex.app.core.modules.camera.service.CameraService;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.LinkedBlockingDeque;

import sdk.kit.common.base.util.Logger;

/**
 * The camera's files, as its router last listed them, and the background queue that fetches
 * their thumbnails.
 */
public class RemoteResService {
    /** Posted with a RemoteImage once its thumbnails are local. */
    public static final int MSG_THUMBNAIL_READY = 197635;

    public List<RemoteFile> lapseFiles = new ArrayList<>();
    public List<RemoteFile> normalFiles = new ArrayList<>();
    public List<RemoteFile> emergencyFiles = new ArrayList<>();
    public List<RemoteFile> rearFiles = new ArrayList<>();
    /** The files one screen hands to the next (a list to the image pager, the pager to the download screen). */
    public final List<RemoteFile> tmpDownFileList = new ArrayList<>();
    /** Holds the background queue while a screen downloads from a camera that serves one file at a time. */
    public DownloadKeeper downloadKeeper = new DownloadKeeper();

    private final LinkedBlockingDeque<RemoteImage> thumbnailQueue = new LinkedBlockingDeque<>();
    private Thread worker;

    public synchronized void remoteFileListChanged(List<RemoteFile> lapse, List<RemoteFile> normal,
                                                   List<RemoteFile> emergency, List<RemoteFile> rear) {
        lapseFiles = new ArrayList<>(lapse);
        normalFiles = new ArrayList<>(normal);
        emergencyFiles = new ArrayList<>(emergency);
        rearFiles = new ArrayList<>(rear);
    }

    /**
     * Queues the image first: its thumbnail and its big thumbnail (the full picture) are fetched
     * from the connected camera where they are not local, then MSG_THUMBNAIL_READY is posted.
     */
    public synchronized void downloadThumbnailsPrior(RemoteImage image) {
        thumbnailQueue.remove(image);
        thumbnailQueue.addFirst(image);
        if (worker == null) {
            worker = new Thread(this::downloadThumbnails, "thumbnails");
            worker.setDaemon(true);
            worker.start();
        }
    }

    private void downloadThumbnails() {
        while (true) {
            RemoteImage image;
            DownloadKeeper keeper = downloadKeeper;
            try {
                image = thumbnailQueue.take();
                keeper.enter();
            } catch (InterruptedException e) {
                return;
            }
            try {
                CameraService camera = DalterexSDK.getModule(CameraService.class);
                Device device = camera.curConnectedDevice;
                if (device != null && camera.deviceRouter != null) {
                    if (!image.isThumbnailExists()) {
                        camera.deviceRouter.downloadFileThumbnail(device, image);
                    }
                    if (!image.isThumbnailBigExists()) {
                        File part = new File(image.thumbnailBigLocalPath + ".part");
                        device.getTransportLayer(Device.FILE_TP).download(image.remoteUrl, part, null, false);
                        part.renameTo(new File(image.thumbnailBigLocalPath));
                    }
                    EventBus.getDefault().post(new AlbumEBusMsg(MSG_THUMBNAIL_READY, image));
                }
            } catch (IOException e) {
                Logger.warn("RemoteResService", "thumbnails of " + image.remoteUrl + ": " + e);
            } finally {
                keeper.leave();
            }
        }
    }

    /** A gate of the background queue. */
    public static class DownloadKeeper {
        private boolean paused, busy;

        /** Stops the queue before its next file and waits until the file under way is done. */
        public synchronized void pauseAndWait() {
            paused = true;
            while (busy) {
                try {
                    wait();
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    return;
                }
            }
        }

        public synchronized void resume() {
            paused = false;
            notifyAll();
        }

        synchronized void enter() throws InterruptedException {
            while (paused) {
                wait();
            }
            busy = true;
        }

        synchronized void leave() {
            busy = false;
            notifyAll();
        }
    }
}
