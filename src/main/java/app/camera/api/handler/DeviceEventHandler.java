/*
 * Turns camera command replies and pushed device events into updates on a Device model and
 * notifications on the default EventBus. handleResponse acts only on XML results that have errCode
 * 0 and a parsed document, then reads one value per API into the device's version, status, update
 * URLs or live-view URLs. handleEvent switches on the event's ordinal to update recording,
 * microphone, battery, GPS and work-mode state, and posts a CameraEBusMsg carrying a numeric code.
 * lastGpsFix is state shared across GPS events: each new GpsData is built with the last accepted
 * fix, and only fixes passing GpsValidator replace it. buildParam adds no parameters for any API.
 */
package app.camera.api.handler;

import app.AppContext;
import app.camera.api.ResponseParser;
import app.camera.api.transfer.EventMsgTransfer;
import app.gps.model.GpsData;
import app.gps.util.GpsValidator;

import core.command.CommandRequest;
import core.command.CommandResult;
import core.command.XmlCommandResult;

import com.dalterex.app.core.custom.api.AbsApi;
import com.dalterex.app.core.custom.impl.soc.nvt.NvtMailMsg;
import com.dalterex.app.core.fw.msg.CameraEBusMsg;
import com.dalterex.app.core.modules.base.DalterexSDK;
import com.dalterex.app.core.modules.camera.model.Device;
import com.dalterex.app.core.modules.camera.service.CameraService;

import org.greenrobot.eventbus.EventBus;

import org.json.JSONObject;

public class DeviceEventHandler extends BaseDeviceHandler {
    /**
     * Last GPS sample accepted by GpsValidator, handed to the constructor of each new GpsData;
     * stays null until the first accepted fix.
     */
    public GpsData lastGpsFix = null;

    public DeviceEventHandler() {
        new EventMsgTransfer();
    }

    @Override
    public String buildParam(AbsApi api, CommandRequest request) {
        // Every API, DEV_GET_VERSION included, gets the empty string here.
        String param = "";
        switch (api) {
            case DEV_GET_VERSION:
                break;
        }
        return param;
    }

    @Override
    public void handleResponse(AbsApi api, CommandResult cmdResult) {
        // Non-XML results, a non-zero errCode and a missing document all return before any
        // parsing, so on failure the device keeps its old values.
        if (!(cmdResult instanceof XmlCommandResult)) {
            return;
        }
        if (cmdResult.errCode != 0) {
            return;
        }
        XmlCommandResult response = (XmlCommandResult) cmdResult;
        if (response.doc == null) {
            return;
        }
        Device dev = (Device) cmdResult.device;
        switch (api) {
            case DEV_GET_VERSION:
                dev.version = ResponseParser.getString(response);
                break;
            case DEV_GET_BATTERY_STATUS:
                // Battery replies are applied only when the battery feature is enabled and the
                // reply's status is 0; the value itself comes from a separate getValue read.
                if (AppContext.getInstance().config.features.isBatterySupported()) {
                    int retCode = (int) ResponseParser.getStatus(response);
                    if (retCode == 0) {
                        int batteryState = (int) ResponseParser.getValue(response);
                        dev.status.setBatteryStatus(batteryState);
                    }
                }
                break;
            case DEV_GET_BATTERY_VALUE:
                if (AppContext.getInstance().config.features.isBatterySupported()) {
                    int retCode = (int) ResponseParser.getStatus(response);
                    if (retCode == 0) {
                        int batteryLeftCapacity = (int) ResponseParser.getValue(response);
                        dev.status.setBatteryCapactiy(batteryLeftCapacity);
                    }
                }
                break;
            case DEV_SDCARD_STATUS_QUERY:
                // A raw value of 1 means state 0; otherwise the low 4 bits give the card state and
                // all higher bits the protect state. Examples: 0x12 gives card 2, so state 10;
                // 0x11 gives card 1 and protect 1, so 11; 0x21 gives protect 2, so 9. For card 1
                // with any other protect value, such as 0x31, sdcardState keeps its previous
                // value.
                int sdcardStatus = (int) ResponseParser.getValue(response);
                if (sdcardStatus == 1) {
                    dev.status.sdcardState = 0;
                } else {
                    // low 4 bits: card state, upper bits: protect state
                    int cardStatus = sdcardStatus & 0xF;
                    int card_protect = sdcardStatus >> 4;
                    if (cardStatus == 0) {
                        dev.status.sdcardState = 2;
                    } else if (cardStatus == 2) {
                        dev.status.sdcardState = 10;
                    } else if (cardStatus == 1) {
                        if (card_protect == 1) {
                            dev.status.sdcardState = 11;
                        } else if (card_protect == 2) {
                            dev.status.sdcardState = 9;
                        }
                    } else {
                        dev.status.sdcardState = 99;
                    }
                }
                break;
            case DEV_QUERY_UPDATE_SOURCE:
                dev.status.updateSourceUrl = ResponseParser.getString(response);
                break;
            case DEV_QUERY_UPDATE_UPLOAD_URL:
                dev.updateUrlAction = ResponseParser.getString(response);
                break;
            case DEV_QUERY_GPS_PLUGIN_STATUS:
                // A value of 1 maps to -999 and any other value to -99, the same mapping used for
                // pushed GPS status events below.
                long gpsStatus = ResponseParser.getValue(response);
                if (gpsStatus == 1) {
                    dev.status.gpsStatus = -999;
                } else {
                    dev.status.gpsStatus = -99;
                }
                break;
            case Media_Video_GetStreamUrl:
                // Both live-view links are read from named tags in the same reply.
                dev.streamLiveUrl = ResponseParser.getTagText(response, "MovieLiveViewLink");
                dev.photoLiveUrl = ResponseParser.getTagText(response, "PhotoLiveViewLink");
                break;
        }
    }

    // event is a NvtMailMsg, handled by its ordinal; msg carries the JSON payload where needed
    @Override
    public void handleEvent(Device dev, Object event, Object msg) {
        // The event must be an NvtMailMsg, or the cast throws; the case labels are enum positions,
        // not codes sent by the device.
        NvtMailMsg type = (NvtMailMsg) event;
        switch (type.ordinal()) {
            case 10:
                EventBus.getDefault().post(new CameraEBusMsg(589827, dev));
                break;
            case 11:
                EventBus.getDefault().post(new CameraEBusMsg(589828, dev));
                break;
            case 12:
                EventBus.getDefault().post(new CameraEBusMsg(589829, dev));
                break;
            case 0:
                // Start and stop events are ignored while recordInfo.isOperating is true, so they
                // neither change the record state nor post.
                if (!dev.recordInfo.isOperating) {
                    dev.recordInfo.started();
                    EventBus.getDefault().post(new CameraEBusMsg(589834, true));
                }
                break;
            case 1:
                if (!dev.recordInfo.isOperating) {
                    dev.recordInfo.stoped();
                    EventBus.getDefault().post(new CameraEBusMsg(589834, true));
                }
                break;
            case 20:
                // The new sensor-recording flag is posted as the message value, true here and
                // false in the next case.
                dev.recordInfo.isSensorRecOn = true;
                EventBus.getDefault().post(new CameraEBusMsg(264450, true));
                break;
            case 21:
                dev.recordInfo.isSensorRecOn = false;
                EventBus.getDefault().post(new CameraEBusMsg(264450, false));
                break;
            case 3:
                dev.params.voiceMicrophone = 1;
                EventBus.getDefault().post(new CameraEBusMsg(589830, true));
                break;
            case 4:
                dev.params.voiceMicrophone = 0;
                EventBus.getDefault().post(new CameraEBusMsg(589830, false));
                break;
            case 6:
                EventBus.getDefault().post(new CameraEBusMsg(264193, dev));
                break;
            case 13:
                // The charging state 4 is set and posted only when the battery feature is enabled.
                if (AppContext.getInstance().config.features.isBatterySupported()) {
                    dev.status.setBatteryStatus(4);
                    EventBus.getDefault().post(new CameraEBusMsg(264452, dev));
                }
                break;
            case 5:
                EventBus.getDefault().post(new CameraEBusMsg(262145, dev));
                break;
            case 15:
                JSONObject gpsStatusObj = (JSONObject) msg;
                // A missing "status" key yields -1, which takes the -99 branch; the resulting
                // gpsStatus is posted in either case.
                long gpsStatus = gpsStatusObj.optLong("status", -1L);
                if (gpsStatus == 1) {
                    dev.status.gpsStatus = -999;
                } else {
                    dev.status.gpsStatus = -99;
                }
                EventBus.getDefault().post(new CameraEBusMsg(589831, dev.status.gpsStatus));
                break;
            case 14:
                JSONObject gpsObj = (JSONObject) msg;
                // optString gives an empty string when "gnrmc" is absent; GpsData is still built
                // and then checked with isValid.
                String gData = gpsObj.optString("gnrmc");
                GpsData gpsdata = new GpsData(gData, lastGpsFix);
                if (gpsdata.isValid()) {
                    // When the stored status is -99, the first valid sample adopts its status and
                    // posts 589831. The next check then compares against the updated value, so the
                    // same sample does not also post 265731. Trace: stored -99 and sample 3 sets 3
                    // and posts only 589831; stored -999 and sample 3 skips this block and posts
                    // 265731 below.
                    if (dev.status.gpsStatus == -99) {
                        dev.status.gpsStatus = gpsdata.gpsStatus;
                        EventBus.getDefault().post(new CameraEBusMsg(589831, dev.status.gpsStatus));
                    }
                    if (dev.status.gpsStatus != gpsdata.gpsStatus) {
                        dev.status.gpsStatus = gpsdata.gpsStatus;
                        EventBus.getDefault().post(new CameraEBusMsg(265731, gpsdata));
                    }
                    //verify the validation of GPS fix
                    if (GpsValidator.isValidFix(gpsdata)) {
                        lastGpsFix = gpsdata;
                        EventBus.getDefault().post(new CameraEBusMsg(265729, gpsdata));
                    }
                }
                break;
            case 16:
                // A null msg or a missing "status" (-1) is ignored, and a post happens only when
                // the state changes, so repeated identical states stay silent.
                if (msg != null) {
                    JSONObject batState = (JSONObject) msg;
                    int state = batState.optInt("status", -1);
                    if (state != -1) {
                        if (dev.status.getBatteryStatus() != state) {
                            dev.status.setBatteryStatus(state);
                            EventBus.getDefault().post(new CameraEBusMsg(264453, dev.status.getBatteryStatus()));
                        }
                    }
                }
                break;
            case 19:
                // Forces battery state 5, posting only when the stored state was different.
                if (dev.status.getBatteryStatus() != 5) {
                    dev.status.setBatteryStatus(5);
                    EventBus.getDefault().post(new CameraEBusMsg(264453, dev.status.getBatteryStatus()));
                }
                break;
            case 17:
                if (msg != null) {
                    JSONObject batCapacity = (JSONObject) msg;
                    int capacity = batCapacity.optInt("status", -1);
                    // A missing key passes -1 to the setter; the capacity is posted only when
                    // setBatteryCapactiy returns true.
                    if (dev.status.setBatteryCapactiy(capacity)) {
                        EventBus.getDefault().post(new CameraEBusMsg(264454, dev.status.batteryCapactiy));
                    }
                }
                break;
            case 22:
                CameraService service = DalterexSDK.getModule(CameraService.class);
                // Work-mode events are dropped while the camera service is switching modes.
                if (service.isSwitchingMode) {
                    break;
                }
                // Only a change from another mode resets to mode 0: the UI history status is
                // cleared to -1, the stream URL is rebuilt from the device IP on port 8192, and a
                // refresh is posted.
                if (service.curWorkMode != 0) {
                    service.curWorkMode = 0;
                    dev.recordInfo.uiHistoryStatus = -1;
                    dev.streamLiveUrl = "http://" + dev.ipAddrStr + ":8192";
                    EventBus.getDefault().post(new CameraEBusMsg(589834, true));
                }
                break;
        }
    }
}
