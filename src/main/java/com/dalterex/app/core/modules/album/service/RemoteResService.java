package com.dalterex.app.core.modules.album.service;

import com.dalterex.app.core.modules.album.model.RemoteFile;

import java.util.ArrayList;
import java.util.List;

/**
 * The camera's files, as its router last listed them.
 */
public class RemoteResService {
    public List<RemoteFile> lapseFiles = new ArrayList<>();
    public List<RemoteFile> normalFiles = new ArrayList<>();
    public List<RemoteFile> emergencyFiles = new ArrayList<>();
    public List<RemoteFile> rearFiles = new ArrayList<>();

    public synchronized void remoteFileListChanged(List<RemoteFile> lapse, List<RemoteFile> normal,
                                                   List<RemoteFile> emergency, List<RemoteFile> rear) {
        lapseFiles = new ArrayList<>(lapse);
        normalFiles = new ArrayList<>(normal);
        emergencyFiles = new ArrayList<>(emergency);
        rearFiles = new ArrayList<>(rear);
    }
}
