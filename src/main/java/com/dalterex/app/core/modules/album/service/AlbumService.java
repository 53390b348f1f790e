package com.dalterex.app.core.modules.album.service;

import com.dalterex.app.core.modules.album.model.RemoteFile;

import java.util.ArrayList;
import java.util.List;

/**
 * The album module: the camera's files and the local album.
 */
public class AlbumService {
    /** Files a list shows before it is scrolled to its end. */
    public static final int PAGE_SIZE = 50;

    public final LocalResService localResService = new LocalResService();
    public final RemoteResService remoteResService = new RemoteResService();

    /** The first page of the camera's emergency (urgent) files. */
    public List<RemoteFile> getWarnFileList() {
        List<RemoteFile> all = remoteResService.emergencyFiles;
        return new ArrayList<>(all.subList(0, Math.min(PAGE_SIZE, all.size())));
    }

    /** All of them, for a list scrolled past its first page. */
    public List<RemoteFile> getWarnFileMoreList() {
        return new ArrayList<>(remoteResService.emergencyFiles);
    }
}
