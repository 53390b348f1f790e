package com.dalterex.app.core.modules.album.model;

import app.gps.model.GpsData;

import com.dalterex.app.core.modules.base.service.StorageMgr;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import sdk.kit.common.base.util.FileUtil;

/**
 * The GPS track recorded with a video: the camera keeps it as a text file beside the video, with
 * the video's name and the extension txt: a fix per line, an RMC sentence and then, tab separated,
 * key=value pairs (alt, pres, gx, gy, gz, flag, range, dur, dist).
 */
public class VTrack {
    /** ms between overlay refreshes outside a race. */
    public static final int REFRESH_FRAME_NORMAL = 1000;

    /** Path of the GPS text on the camera. */
    public String associaVideoUrl;
    /** Where the GPS text is kept locally. */
    public String localUrl;

    public VTrack(RemoteVideo video) {
        String path = video.remoteOrginUrl;
        associaVideoUrl = path.substring(0, path.length() - FileUtil.getExtension(path).length()) + "txt";
        localUrl = StorageMgr.TEMP_CACHE_FILE_PATH + FileUtil.hashName(associaVideoUrl) + ".txt";
    }

    /** The fixes of the downloaded text, in order; with validOnly only those with a fix. */
    public List<GpsData> getGnrmcs(boolean validOnly) {
        List<GpsData> points = new ArrayList<>();
        try (BufferedReader in = new BufferedReader(new FileReader(localUrl))) {
            for (String line; (line = in.readLine()) != null; ) {
                String[] parts = line.split("\t");
                GpsData point = new GpsData(parts[0].trim(), null);
                if (!point.isParsed() || (validOnly && !point.isValid())) {
                    continue;
                }
                for (int i = 1; i < parts.length; i++) {
                    String[] kv = parts[i].split("=", 2);
                    float value = Float.parseFloat(kv[1]);
                    switch (kv[0]) {
                        case "alt": point.altitude = value; break;
                        case "pres": point.pressure = value; break;
                        case "gx": point.gsensorX = value; break;
                        case "gy": point.gsensorY = value; break;
                        case "gz": point.gsensorZ = value; break;
                        case "flag": point.flag = (int) value; break;
                        case "range": point.rangeType = (int) value; break;
                        case "dur": point.duration = (long) value; break;
                        case "dist": point.distance = (int) value; break;
                        default: break;
                    }
                }
                points.add(point);
            }
        } catch (IOException | RuntimeException e) {
            sdk.kit.common.base.util.Logger.warn("VTrack", localUrl + ": " + e);
        }
        return points;
    }

    public boolean exist() {
        return new File(localUrl).isFile();
    }

    public void delete() {
        new File(localUrl).delete();
    }
}
