/*
 * Registers the camera API handlers at construction, then keeps one camera connected at a time
 * over one of two paths. For an NVT camera, connect checks the version command, runs a fixed list
 * of queries, opens a line-based JSON event socket read on a daemon thread, and posts
 * MSG_CONNECTED. For a Jieli camera, it connects the camera provider, logs in through a
 * JieLiDeviceRouter and starts a heartbeat. curConnectedDevice is the state other modules read,
 * and disconnect clears it along with the router, heartbeat and event socket.
 */
package com.dalterex.app.core.modules.camera.service;

import app.camera.api.handler.DeviceEventHandler;
import app.camera.api.handler.DeviceParamHandler;
import app.camera.api.handler.SdCardHandler;
import app.jieli.router.CameraProvider;
import app.jieli.router.CmdSender;
import app.jieli.router.CompatDeviceRouter;
import app.jieli.router.JieLiDeviceRouter;

import core.command.CommandResult;

import com.dalterex.app.core.custom.api.AbsApi;
import com.dalterex.app.core.custom.impl.soc.nvt.NvtMailMsg;
import com.dalterex.app.core.fw.msg.CameraEBusMsg;
import com.dalterex.app.core.modules.base.DalterexSDK;
import com.dalterex.app.core.modules.camera.AbsDeviceRouter;
import com.dalterex.app.core.modules.camera.model.Device;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.Socket;

import sdk.kit.app.core.device.api.SettingApi;
import sdk.kit.app.core.device.base.BaseDeviceRouter;
import sdk.kit.app.core.device.impl.wifi.jieli.protocol.ApiRequest;
import sdk.kit.common.base.util.Logger;

import static com.dalterex.app.core.custom.api.AbsApi.*;

/**
 * The camera module: connects to a camera, keeps the connected Device and hands the camera's
 * pushed events to their handler.
 */
public class CameraService {
    private static final String TAG = "CameraService";
    public static final String FAMILY_NVT = "nvt";
    public static final String FAMILY_JIELI = "jieli";
    /** Posted with the Device once a camera is connected. */
    public static final int MSG_CONNECTED = 4214801;

    public boolean isSwitchingMode;
    public int curWorkMode;
    public Object cmdSender;
    /**
     * Volatile because other threads read it, such as RemoteResService's thumbnail worker.
     */
    public volatile Device curConnectedDevice;
    /** The connected Jieli camera's router. */
    public AbsDeviceRouter deviceRouter;
    /** How the app talks to the connected camera. */
    public BaseDeviceRouter compatRouter;
    public final DeviceEventHandler eventHandler = new DeviceEventHandler();

    private Socket eventSocket;
    private HeartbeatMgr heartbeat;

    /**
     * Hands each handler the APIs it serves; eventHandler is also where listenEvents delivers
     * pushed events.
     */
    public CameraService() {
        SettingApi.register(eventHandler, DEV_GET_VERSION, DEV_GET_BATTERY_STATUS, DEV_GET_BATTERY_VALUE,
                DEV_SDCARD_STATUS_QUERY, DEV_QUERY_UPDATE_SOURCE, DEV_QUERY_UPDATE_UPLOAD_URL,
                DEV_QUERY_GPS_PLUGIN_STATUS, Media_Video_GetStreamUrl);
        SettingApi.register(new DeviceParamHandler(), Media_Video_SetRecordStatus, Media_Video_GetRecordStatus,
                Media_Video_GetRecordTime, Media_Video_SetPreviewAction, Media_Work_SetWorkMode,
                Media_Play_SwitchCamera, Media_Start_Live, Media_Get_CamCount);
        SettingApi.register(new SdCardHandler(), Manage_Sdcard_Format, Manage_Sdcard_Select,
                Manage_Sdcard_SetDefault, Manage_Wifi_Password, Manage_Wifi_Name, Manage_Sdcard_List);
    }

    /**
     * Connects to the camera of this family at host (blocking); returns the Device, or null when
     * the camera does not answer. eventPort is the NVT event channel or the Jieli topic channel.
     */
    public Device connect(String family, String host, int httpPort, int eventPort) {
        // Any earlier connection is torn down first, so curConnectedDevice stays null until this
        // one succeeds.
        disconnect();
        Device dev = new Device();
        dev.ipAddrStr = host;
        dev.httpPort = httpPort;
        // The same host reached as another family becomes a different device; DeviceDao stores
        // login times under this string.
        dev.devUuid = family + "@" + host;
        if (FAMILY_JIELI.equals(family)) {
            return connectJieli(dev, eventPort);
        }
        dev.devType = Device.TYPE_NVT;
        // On the NVT path this query is the only reachability check; if it fails, nothing else is
        // tried.
        if (!SettingApi.invoke(dev, DEV_GET_VERSION, null).isSuccess()) {
            return null;
        }
        // These results are not checked: a failed query leaves the matching Device fields at their
        // defaults, and the connection still goes ahead.
        for (AbsApi api : new AbsApi[]{DEV_GET_BATTERY_STATUS, DEV_GET_BATTERY_VALUE, DEV_SDCARD_STATUS_QUERY,
                Media_Video_GetStreamUrl, Manage_Sdcard_List, Media_Video_GetRecordStatus, Media_Video_GetRecordTime,
                Media_Get_CamCount, DEV_QUERY_UPDATE_SOURCE, DEV_QUERY_UPDATE_UPLOAD_URL, DEV_QUERY_GPS_PLUGIN_STATUS}) {
            SettingApi.invoke(dev, api, null);
        }
        // A missing event channel is only logged; the camera is still connected, just without
        // pushed events.
        try {
            listenEvents(dev, new Socket(host, eventPort));
        } catch (IOException e) {
            Logger.warn(TAG, "no event channel: " + e);
        }
        // The Device is filled in before it is published and announced, so MSG_CONNECTED
        // subscribers see it marked connected with compatRouter set.
        dev.status.isConnected = true;
        dev.lastAccessDate = System.currentTimeMillis();
        compatRouter = CompatDeviceRouter.create(dev);
        curConnectedDevice = dev;
        EventBus.getDefault().post(new CameraEBusMsg(MSG_CONNECTED, dev));
        return dev;
    }

    /**
     * Returns null without setting curConnectedDevice when the provider cannot connect or when the
     * login does not return 0; in the second case the provider connection is closed again.
     */
    private Device connectJieli(Device dev, int topicPort) {
        dev.devType = Device.TYPE_JIELI;
        if (!CameraProvider.getInstance().connect(dev.ipAddrStr, topicPort)) {
            return null;
        }
        cmdSender = new CmdSender();
        JieLiDeviceRouter router = new JieLiDeviceRouter(DalterexSDK.appContext);
        if (router.connectDev(dev, 0, false) != 0) {
            CameraProvider.getInstance().disconnect();
            return null;
        }
        // Only this path sets deviceRouter; the thumbnail worker needs both it and
        // curConnectedDevice before it fetches anything.
        deviceRouter = router;
        compatRouter = CompatDeviceRouter.create(dev);
        curConnectedDevice = dev;
        // the camera answers and pushes VIDEO_MIC, which sets params.voiceMicrophone
        router.queryMicStatus(dev);
        // Sends KEEP_ALIVE requests through the provider until disconnect stops the heartbeat.
        heartbeat = new HeartbeatMgr(() -> CameraProvider.getInstance().send(ApiRequest.create("KEEP_ALIVE")));
        router.getDevInfosWhenConnected(dev);
        return dev;
    }

    /**
     * Goes to whatever device is current; after disconnect and before a new successful connect,
     * that is null.
     */
    public CommandResult invoke(AbsApi api, Object param) {
        return SettingApi.invoke(curConnectedDevice, api, param);
    }

    /**
     * Each step is guarded by a null check except the provider's disconnect, which runs on every
     * call.
     */
    public synchronized void disconnect() {
        CameraProvider.getInstance().disconnect();
        deviceRouter = null;
        if (heartbeat != null) {
            heartbeat.stop();
            heartbeat = null;
        }
        if (eventSocket != null) {
            try {
                // Closing the socket makes the reader thread's blocked readLine throw, which ends
                // that thread through its IOException branch.
                eventSocket.close();
            } catch (IOException ignored) {
            }
            eventSocket = null;
        }
        if (curConnectedDevice != null) {
            // The old Device is marked disconnected so code still holding it can see that, and
            // then the shared reference is cleared.
            curConnectedDevice.status.isConnected = false;
            curConnectedDevice = null;
        }
    }

    /** One JSON object per line: "mail" is the NvtMailMsg ordinal, the rest its payload. */
    private synchronized void listenEvents(Device dev, Socket socket) {
        eventSocket = socket;
        Thread reader = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), "UTF-8"))) {
                for (String line; (line = in.readLine()) != null; ) {
                    try {
                        JSONObject msg = new JSONObject(line);
                        int mail = msg.getInt("mail");
                        // Numbers outside the enum are dropped: with five constants, 0 to 4 pick
                        // one, while 5 or -1 is ignored.
                        if (mail >= 0 && mail < NvtMailMsg.values().length) {
                            eventHandler.handleEvent(dev, NvtMailMsg.values()[mail], msg);
                        }
                    } catch (JSONException e) {
                        // Covers lines that are not JSON or have no integer "mail"; the line is
                        // skipped and reading goes on.
                        Logger.warn(TAG, "bad event: " + line);
                    }
                }
            } catch (IOException e) {
                Logger.debug(TAG, "event channel closed: " + e);
            }
        }, "nvt-events");
        // A daemon thread, so it does not keep the process alive once other threads end.
        reader.setDaemon(true);
        reader.start();
    }
}
