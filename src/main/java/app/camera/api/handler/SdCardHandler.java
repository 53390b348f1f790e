/*
 * Builds commands for SD card and Wi-Fi management APIs and turns the SD card list reply into the
 * device's storage settings. buildParam appends the request's parameter to the base command,
 * reading the password or user name from a JSONObject for the Wi-Fi APIs, stores the result in
 * request.cmd and returns an empty string. handleResponse reads each Option element into a
 * DeviceSdCard, sorts the cards, and fills storageList, sdcardOptions and sdcardLabels from the
 * sorted list.
 */
package app.camera.api.handler;

import sdk.kit.common.base.util.StringUtil;

import core.command.CommandRequest;
import core.command.CommandResult;
import core.command.XmlCommandResult;

import com.dalterex.app.core.custom.api.AbsApi;
import com.dalterex.app.core.modules.camera.model.Device;
import com.dalterex.app.core.modules.camera.model.DeviceParamInfo;
import com.dalterex.app.core.modules.camera.model.DeviceSdCard;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class SdCardHandler extends BaseDeviceHandler {
    @Override
    public String buildParam(AbsApi api, CommandRequest request) {
        Device dev = (Device) request.device;
        String param = buildBaseCmd(api, dev);
        switch (api) {
            case Manage_Sdcard_Format:
            case Manage_Sdcard_Select:
            case Manage_Sdcard_SetDefault:
                param += request.param;
                break;
            case Manage_Wifi_Password:
                // Both Wi-Fi APIs require request.param to be a JSONObject; a missing key appends
                // an empty string.
                param += ((JSONObject) request.param).optString("password");
                break;
            case Manage_Wifi_Name:
                param += ((JSONObject) request.param).optString("username");
                break;
        }
        request.cmd = param;
        return "";
    }

    @Override
    public void handleResponse(AbsApi api, CommandResult cmdResult) {
        if (!(cmdResult instanceof XmlCommandResult)) {
            return;
        }
        if (cmdResult.errCode != 0) {
            return;
        }
        XmlCommandResult response = (XmlCommandResult) cmdResult;
        Device dev = (Device) cmdResult.device;
        if (response.doc == null) {
            return;
        }
        switch (api) {
            case Manage_Sdcard_List:
                // getElementsByTagName matches Option elements at any depth in the reply, in
                // document order.
                NodeList nodeList = response.doc.getElementsByTagName("Option");
                int itemNum = nodeList.getLength();
                if (itemNum > 0) {
                    // With no Option elements, the device's parameters are left unchanged.
                    List sdInfos = new ArrayList<DeviceSdCard>(itemNum);
                    for (int i = 0; i < itemNum; i++) {
                        DeviceSdCard sdInfo = new DeviceSdCard();
                        sdInfos.add(sdInfo);
                        NodeList detailNodes = nodeList.item(i).getChildNodes();
                        for (int j = 0; j < detailNodes.getLength(); j++) {
                            Node node = detailNodes.item(j);
                            if ("Driver".equals(node.getNodeName())) {
                                sdInfo.driver = node.getTextContent();
                            } else if ("Name".equals(node.getNodeName())) {
                                sdInfo.name = node.getTextContent();
                                // A name of "SD Card", matched in any letter case, is shown as "TF
                                // Card".
                                if ("SD Card".equalsIgnoreCase(sdInfo.name)) {
                                    sdInfo.name = "TF Card";
                                }
                            } else if ("FreeSize".equals(node.getNodeName())) {
                                // Long.parseLong throws on non-numeric size text, which aborts the
                                // handling before any device field is assigned.
                                sdInfo.sdFree = Long.parseLong(node.getTextContent());
                            } else if ("TotalSize".equals(node.getNodeName())) {
                                sdInfo.sdCapacity = Long.parseLong(node.getTextContent());
                            } else if ("Index".equals(node.getNodeName())) {
                                sdInfo.index = node.getTextContent();
                            } else if ("Type".equals(node.getNodeName())) {
                                sdInfo.type = node.getTextContent();
                            }
                        }
                        // When Type is absent or empty, the card's index is used as its type.
                        if (StringUtil.isEmpty(sdInfo.type)) {
                            sdInfo.type = sdInfo.index;
                        }
                    }
                    if (sdInfos.size() > 0) {
                        // The cards are sorted by DeviceSdCard's natural ordering before the
                        // arrays are built, so storageList.get(i), sdcardOptions[i] and
                        // sdcardLabels[i] describe the same card.
                        dev.status.emmcState = 0;
                        Collections.sort(sdInfos);
                        DeviceParamInfo params = dev.params;
                        params.storageList = sdInfos;
                        params.sdcardOptions = new String[sdInfos.size()];
                        dev.params.sdcardLabels = new String[sdInfos.size()];
                        for (int i = 0; i < sdInfos.size(); i++) {
                            DeviceSdCard cardInfo = (DeviceSdCard) sdInfos.get(i);
                            // Used space is total minus free; for example, a TotalSize of 32000
                            // and a FreeSize of 12000 give 20000.
                            cardInfo.sdUsed = cardInfo.sdCapacity - cardInfo.sdFree;
                            dev.params.sdcardOptions[i] = cardInfo.index;
                            dev.params.sdcardLabels[i] = cardInfo.name;
                        }
                    }
                }
                break;
        }
    }

    @Override
    public void handleEvent(Device dev, Object event, Object msg) {

    }
}
