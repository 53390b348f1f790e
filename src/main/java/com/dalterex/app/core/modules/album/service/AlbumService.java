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
        return firstPage(remoteResService.emergencyFiles);
    }

    /** All of them, for a list scrolled past its first page. */
    public List<RemoteFile> getWarnFileMoreList() {
        return new ArrayList<>(remoteResService.emergencyFiles);
    }

    /** The first page of the camera's photos (its lapse list). */
    public List<RemoteFile> getLapseFileList() {
        return firstPage(remoteResService.lapseFiles);
    }

    /** All of them, for a list scrolled past its first page. */
    public List<RemoteFile> getLapseFileMoreList() {
        return new ArrayList<>(remoteResService.lapseFiles);
    }

    private static List<RemoteFile> firstPage(List<RemoteFile> all) {
        return new ArrayList<>(all.subList(0, Math.min(PAGE_SIZE, all.size())));
    }
}
