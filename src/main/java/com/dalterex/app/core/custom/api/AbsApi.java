/*
 * Lists the camera commands with their NVT command numbers, where each API's ordinal matters as
 * well as its number. The reserved constants R15 to R197 fill ordinals 15 to 197 with command 0,
 * so Media_Video_SetRecordStatus lands on ordinal 198. After it, R205 to R208 pad the list so that
 * Media_Get_CamCount lands on 209. Adding, removing or moving any constant before 209 shifts the
 * ordinals that the parameter handling relies on.
 */
package com.dalterex.app.core.custom.api;

/**
 * The camera APIs, each with its NVT command number. DeviceParamHandler matches the parameter APIs
 * by ordinal, so they sit at 198 to 209 behind numbered reserved constants; keep the order.
 */
public enum AbsApi {
    DEV_GET_VERSION(3012),
    DEV_GET_BATTERY_STATUS(3019),
    DEV_GET_BATTERY_VALUE(3140),
    DEV_SDCARD_STATUS_QUERY(3024),
    DEV_QUERY_UPDATE_SOURCE(3141),
    DEV_QUERY_UPDATE_UPLOAD_URL(3142),
    DEV_QUERY_GPS_PLUGIN_STATUS(3143),
    Media_Video_GetStreamUrl(2019),
    Manage_Sdcard_Format(3010),
    Manage_Sdcard_Select(3150),
    Manage_Sdcard_SetDefault(3151),
    Manage_Wifi_Password(3004),
    Manage_Wifi_Name(3003),
    Manage_Sdcard_List(3152),
    UI_Into_Setting(3160),
    // reserved
    R15, R16, R17, R18, R19, R20, R21, R22, R23, R24, R25, R26, R27, R28, R29, R30, R31, R32, R33, R34, R35,
    /**
     * Each reserved name equals its ordinal, so R36 is ordinal 36, which makes a gap easy to spot.
     */
    R36, R37, R38, R39, R40, R41, R42, R43, R44, R45, R46, R47, R48, R49, R50, R51, R52, R53, R54, R55, R56,
    R57, R58, R59, R60, R61, R62, R63, R64, R65, R66, R67, R68, R69, R70, R71, R72, R73, R74, R75, R76, R77,
    R78, R79, R80, R81, R82, R83, R84, R85, R86, R87, R88, R89, R90, R91, R92, R93, R94, R95, R96, R97, R98,
    R99, R100, R101, R102, R103, R104, R105, R106, R107, R108, R109, R110, R111, R112, R113, R114, R115, R116,
    R117, R118, R119, R120, R121, R122, R123, R124, R125, R126, R127, R128, R129, R130, R131, R132, R133,
    R134, R135, R136, R137, R138, R139, R140, R141, R142, R143, R144, R145, R146, R147, R148, R149, R150,
    R151, R152, R153, R154, R155, R156, R157, R158, R159, R160, R161, R162, R163, R164, R165, R166, R167,
    R168, R169, R170, R171, R172, R173, R174, R175, R176, R177, R178, R179, R180, R181, R182, R183, R184,
    R185, R186, R187, R188, R189, R190, R191, R192, R193, R194, R195, R196, R197,
    // parameter APIs, 198 to 209
    Media_Video_SetRecordStatus(2001),
    Media_Video_GetRecordStatus(2016),
    Media_Video_GetRecordTime(2017),
    Media_Video_SetPreviewAction(2015),
    Media_Work_SetWorkMode(3001),
    Media_Play_SwitchCamera(3028),
    Media_Start_Live(2030),
    /**
     * Hold ordinals 205 to 208, between Media_Start_Live at 204 and Media_Get_CamCount at 209.
     */
    R205, R206, R207, R208,
    Media_Get_CamCount(3030);

    /** NVT command number; 0 for the reserved constants. */
    public final int cmd;

    AbsApi() {
        this(0);
    }

    AbsApi(int cmd) {
        this.cmd = cmd;
    }
}
