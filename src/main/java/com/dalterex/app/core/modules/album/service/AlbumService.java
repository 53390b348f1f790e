package com.dalterex.app.core.modules.album.service;

/**
 * The album module: the camera's files and the local album.
 */
public class AlbumService {
    public final LocalResService localResService = new LocalResService();
    public final RemoteResService remoteResService = new RemoteResService();
}
