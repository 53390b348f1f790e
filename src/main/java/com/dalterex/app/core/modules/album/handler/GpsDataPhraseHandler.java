package com.dalterex.app.core.modules.album.handler;

import app.gps.model.GpsData;

import com.dalterex.app.core.modules.camera.model.Device;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

import sdk.kit.common.base.util.Logger;
import sdk.kit.common.net.download.FileDownloader;

/**
 * Fetches the GPS text of a video: one fix per line, an RMC sentence first.
 */
public class GpsDataPhraseHandler {
    private static final String TAG = "GpsDataPhraseHandler";

    /** Downloads the GPS text at url to localPath; a failed download leaves no file. */
    public void phaserHttpVideoFile(Device device, String url, String localPath) {
        File dest = new File(localPath);
        try {
            new FileDownloader().download(url, dest, null, false);
        } catch (IOException e) {
            Logger.warn(TAG, e.toString());
            dest.delete();
        }
    }

    /** The text holds at least one sentence that parses. */
    public static boolean isGpsTxtValid(String localPath) {
        try (BufferedReader in = new BufferedReader(new FileReader(localPath))) {
            for (String line; (line = in.readLine()) != null; ) {
                if (new GpsData(line.split("\t")[0].trim(), null).isParsed()) {
                    return true;
                }
            }
        } catch (IOException e) {
            Logger.warn(TAG, e.toString());
        }
        return false;
    }
}
