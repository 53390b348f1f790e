package com.dalterex.app.core.modules.album.service;

import com.dalterex.app.core.modules.album.model.LocalFile;
import com.dalterex.app.core.modules.album.model.RemoteFile;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The local album: files downloaded from the camera.
 */
public class LocalResService {
    public final List<LocalFile> files = new CopyOnWriteArrayList<>();

    /** Adds a downloaded remote file to the album. */
    public LocalFile newFileDownload(RemoteFile remoteFile) {
        LocalFile file = new LocalFile(remoteFile.getDownloadDestPath());
        files.add(file);
        return file;
    }
}
