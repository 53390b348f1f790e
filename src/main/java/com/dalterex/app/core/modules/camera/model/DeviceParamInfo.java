/*
 * Stores a camera's settings state. For each setting there is a string array of the raw values the
 * camera accepts, a label array, and an int field holding the selected position. indexOf turns a
 * value reported by the camera into that position. Recording resolutions and storage cards are
 * kept as object lists. The camera count starts at one, so Device.isMultiCam is false until a
 * larger count is stored.
 */
package com.dalterex.app.core.modules.camera.model;

import java.util.List;

/**
 * A camera's settings: each value is an index into its options (-1 while unknown), with the options
 * and their labels as the camera's capability gives them.
 */
public class DeviceParamInfo {
    /**
     * In each pair, Options holds the values the camera reports and accepts, and Labels holds the
     * text for the same positions. The matching int field below points into both.
     */
    public String[] antiFlickerOptions, antiFlickerLabels;
    public String[] autoPowerOffDurationOptions, autoPowerOffDurationLabels;
    public String[] autoScreenSaverDurationOptions, autoScreenSaverDurationLabels;
    public String[] displayModeOptions, displayModeLabels;
    public String[] recordFileDurationOptions, recordFileDurationLabels;
    public String[] movieExposureOptions, movieExposureLabels;
    public String[] gSensorOptions, gSensorLabels;
    public String[] parkingSensorOptions, parkingSensorLabels;
    public String[] timelapseRecFrameRateOptions, timelapseRecFrameRateLabels;
    public String[] timelapseRecDurationOption, timelapseRecDurationLabels;
    public String[] captureResolutionOptions, captureResolutionLabels;
    public String[] captureQualityOptions, captureQualityLabels;
    public String[] voltageOptions, voltageLabels;
    /**
     * Camera count has options but no label array.
     */
    public String[] camNumOptions;
    public String[] sdcardOptions, sdcardLabels;
    public String[] videoGraphicQCLabels;
    /**
     * Resolutions are objects rather than strings; videoGraphicQC and videoRearGraphicQC hold the
     * front and rear choices.
     */
    public List<RecordResolutionInfo> videoGraphicQCOptions;
    public RecordResolutionInfo videoGraphicQC;
    public RecordResolutionInfo videoRearGraphicQC;
    public List<DeviceSdCard> storageList;

    /** Number of cameras the device has. */
    public int camCount = 1;
    public int camNumIndex = -1;
    public int camNumHistoryIndex = -1;
    /**
     * Unlike the index fields, sdFree starts at 0, not -1.
     */
    public long sdFree;
    public int voiceMicrophone = -1;
    public int toneSwitch = -1;
    public int videoOsd = -1;
    public int photoOsd = -1;
    public int antiFlicker = -1;
    public int recordFileDuration = -1;
    public int doubleCamRec = -1;
    public int wdrSwitch = -1;
    public int motionCheck = -1;
    public int gSensor = -1;
    public int parkProtect = -1;
    public int timelapseRecFrameRate = -1;
    public int captureResolution = -1;
    public int captureQuality = -1;
    public int antiProtect = -1;
    public int displayMode = -1;
    public int startupVoiceSwitch = -1;
    public int autoPowerOffDuration = -1;
    public int autoScreenSaverDuration = -1;
    public int parkingSensor = -1;
    public int timelapseRecDuration = -1;
    public int voltageIndex = -1;
    public int edogSwitch = -1;
    public int dmsSwitch = -1;
    public int gpsSyncTime = -1;
    public int movieExposure = -1;

    /** One recording resolution a camera offers. */
    public static class RecordResolutionInfo {
        public String format;
        public int width;
        public int height;
        public String audioSample;
        public String fps;
        public int index;
    }

    /**
     * Returns the stored camCount whatever device is passed; Device.isMultiCam compares the result
     * with 1.
     */
    public int getCamCount(Device device) {
        return camCount;
    }

    /** Position of the option equal to value, or -1. */
    public static int indexOf(String[] options, String value) {
        // A null options array gives -1, the same as a value that is not listed.
        if (options != null) {
            for (int i = 0; i < options.length; i++) {
                // This is an exact, case-sensitive match; when options repeat a value, the first
                // position wins, and a null value matches nothing.
                if (options[i].equals(value)) {
                    return i;
                }
            }
        }
        // -1 equals the unknown default of the index fields, so the result can be stored in them
        // directly.
        return -1;
    }

    /**
     * Compares the decimal text of value: with options {"0","5","10"}, value 10 becomes "10" and
     * gives 2, but "05" or "5.0" would never match 5.
     */
    public static int indexOf(String[] options, int value) {
        return indexOf(options, String.valueOf(value));
    }
}
