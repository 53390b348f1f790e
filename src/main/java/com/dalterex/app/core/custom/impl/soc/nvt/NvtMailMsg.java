package com.dalterex.app.core.custom.impl.soc.nvt;

/**
 * Events an NVT camera pushes. DeviceEventHandler handles them by ordinal: keep the order.
 */
public enum NvtMailMsg {
    RECORD_STARTED,          // 0
    RECORD_STOPPED,          // 1
    UNHANDLED_2,             // 2
    MIC_ON,                  // 3
    MIC_OFF,                 // 4
    DEVICE_NOTICE_262145,    // 5: posts 262145 with the device
    DEVICE_NOTICE_264193,    // 6: posts 264193 with the device
    UNHANDLED_7,             // 7
    UNHANDLED_8,             // 8
    UNHANDLED_9,             // 9
    CAMERA_NOTICE_589827,    // 10: posts 589827 with the device
    CAMERA_NOTICE_589828,    // 11: posts 589828 with the device
    CAMERA_NOTICE_589829,    // 12: posts 589829 with the device
    BATTERY_STATUS_4,        // 13: battery status 4
    GPS_DATA,                // 14: {"gnrmc": sentence}
    GPS_PLUGIN_STATUS,       // 15: {"status": 1 plugged in}
    BATTERY_STATE,           // 16: {"status": state}
    BATTERY_CAPACITY,        // 17: {"status": capacity}
    UNHANDLED_18,            // 18
    BATTERY_FULL,            // 19: battery status 5
    SENSOR_REC_ON,           // 20
    SENSOR_REC_OFF,          // 21
    WORK_MODE_RESET          // 22
}
