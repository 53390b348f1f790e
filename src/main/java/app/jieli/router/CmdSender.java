package app.jieli.router;

import androidx.collection.ArrayMap;

import app.camera.instance.CameraInstance;

import core.command.CommandResult;

import com.dalterex.app.core.modules.camera.model.Device;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import sdk.kit.app.core.device.impl.wifi.jieli.protocol.ApiRequest;
import sdk.kit.app.core.device.impl.wifi.jieli.protocol.ApiResponse;

/**
 * The commands the app sends a Jieli camera; they go through CameraProvider and are sent only while
 * enabled.
 */
public class CmdSender {
    private static final ScheduledExecutorService timer = Executors.newSingleThreadScheduledExecutor();

    public boolean enabled;
    public Map<String, CameraInstance> cameraMap;

    private ApiResponse send(ApiRequest request) {
        if (!enabled) {
            ApiResponse off = new ApiResponse();
            off.errCode = -1;
            return off;
        }
        return CameraProvider.getInstance().send(request);
    }

    private static ArrayMap<String, String> param(String key, String value) {
        ArrayMap<String, String> params = new ArrayMap<>();
        params.put(key, value);
        return params;
    }

    /** Sets the camera's clock to this phone's local time. */
    public CommandResult setDeviceDatetime(Device device) {
        return send(ApiRequest.create("DATE_TIME",
                param("date", new SimpleDateFormat("yyyyMMddHHmmss", Locale.ROOT).format(new Date()))));
    }

    /** Reads whether the camera records into device.recordInfo. */
    public CommandResult getMediaRecordStatus(Device device) {
        ApiResponse response = send(ApiRequest.create("VIDEO_CTRL"));
        if (response.isSuccess()) {
            if ("1".equals(response.body.getParams().get("status"))) {
                device.recordInfo.started();
            } else {
                device.recordInfo.stoped();
            }
        }
        return response;
    }

    /** Starts or stops recording; pushed record states are ignored meanwhile. */
    public CommandResult setMediaRecordStatus(Device device, boolean start) {
        device.recordInfo.isOperating = true;
        try {
            ApiResponse response = send(ApiRequest.create("VIDEO_CTRL", param("status", start ? "1" : "0")));
            if (response.isSuccess()) {
                if (start) {
                    device.recordInfo.started();
                } else {
                    device.recordInfo.stoped();
                }
            }
            return response;
        } finally {
            device.recordInfo.isOperating = false;
        }
    }

    /**
     * Asks the camera for a round of video covers; the round is given up after 10 s unless the
     * camera says it started.
     */
    public CommandResult requestCycleThumbnails() {
        CameraProvider provider = CameraProvider.getInstance();
        provider.coverLoading = true;
        provider.getVideoThumbnail();
        provider.coverTimeout = timer.schedule(() -> {
            provider.coverLoading = false;
            provider.releaseVideoThumbnail();
        }, 10, TimeUnit.SECONDS);
        return send(ApiRequest.create("MULTI_COVER_FIGURE", param("status", "1")));
    }

    /** Resets the camera to its factory settings. */
    public CommandResult setDeviceReset(Device device) {
        return send(ApiRequest.create("SYSTEM_DEFAULT", new ArrayMap<>()));
    }
}
