/*
 * Static helpers for the Jieli router. They read topic parameters with defaults and turn a device
 * description JSON text into a DeviceConfig, which applyDeviceConfig and getPreviewInfo then copy
 * onto a Device. They also fetch thumbnails over HTTP and tell rear-camera files apart.
 */
package app.jieli.router;

import androidx.collection.ArrayMap;

import com.dalterex.app.core.modules.album.model.RemoteFile;
import com.dalterex.app.core.modules.camera.model.Device;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;
import java.util.concurrent.Future;

import sdk.kit.app.core.device.impl.wifi.jieli.protocol.DeviceConfig;
import sdk.kit.app.core.device.impl.wifi.jieli.protocol.PreviewInfo;
import sdk.kit.common.net.download.FileDownloader;

/**
 * Helpers of the Jieli router: topic parameters, the camera's description and its files.
 */
public final class CmdParamReader {
    private CmdParamReader() {
    }

    public static String getString(ArrayMap<String, String> params, String key) {
        return params.get(key);
    }

    /** The parameter as a number; 0 when it is missing or not a number. */
    public static int getInt(ArrayMap<String, String> params, String key) {
        // A missing key makes parseInt(null) throw NumberFormatException, so it also yields 0, as
        // does "12a".
        return getIntOrDefault(params, key, 0);
    }

    public static int getIntOrDefault(ArrayMap<String, String> params, String key, int def) {
        try {
            // Any unparsable value, including a missing one, falls back to def, e.g. "abc" gives
            // def.
            return Integer.parseInt(params.get(key));
        } catch (NumberFormatException e) {
            return def;
        }
    }

    public static void cancel(Future<?> task) {
        if (task != null) {
            // false lets a task that is already running finish instead of interrupting it; a null
            // task is ignored.
            task.cancel(false);
        }
    }

    public static String getParam(Map<String, String> params, String key, String def) {
        // Unlike getString, a missing key gives def rather than null.
        String value = params.get(key);
        return value == null ? def : value;
    }

    /** Fetches the file's thumbnail from the camera into its local thumbnail path. */
    public static boolean downloadThumbnail(Device device, RemoteFile remoteFile) throws IOException {
        File dest = new File(remoteFile.getThumbnailLocalPath());
        new FileDownloader().download("http://" + device.ipAddrStr + ":8080/thumb" + remoteFile.remoteUrl, dest, null, false);
        return dest.isFile();
    }

    public static String readFile(String path) throws IOException {
        return new String(Files.readAllBytes(new File(path).toPath()), StandardCharsets.UTF_8);
    }

    /** Reads dev_desc.txt, a JSON object. */
    public static DeviceConfig parseDeviceConfig(String text) throws IOException {
        try {
            JSONObject json = new JSONObject(text);
            DeviceConfig config = new DeviceConfig();
            // A missing key gives null here, not an empty string.
            config.uuid = json.optString("uuid", null);
            config.sp = json.optString("sp", null);
            config.brand = json.optString("brand", null);
            config.model = json.optString("model", null);
            config.version = json.optString("version", null);
            // A description without "cameras" counts as one camera.
            config.camCount = json.optInt("cameras", 1);
            JSONObject preview = json.optJSONObject("preview");
            if (preview != null) {
                // optInt gives 0 for a missing or non-numeric value.
                config.previewMode = preview.optInt("mode");
                config.previewResolution = preview.optInt("resolution");
            }
            JSONObject support = json.optJSONObject("support");
            if (support != null) {
                // Each flag is true only for the value 1; 0, other numbers or a missing key give
                // false.
                config.track = support.optInt("track") == 1;
                config.video = support.optInt("video") == 1;
                config.cleanup = support.optInt("delete_after_download") == 1;
                config.concurrentDownload = support.optInt("concurrent_download") == 1;
            }
            return config;
        } catch (JSONException e) {
            // JSON errors are turned into IOException, so callers handle file and format failures
            // the same way.
            throw new IOException("bad device description: " + e.getMessage());
        }
    }

    public static void applyDeviceConfig(Device device, DeviceConfig config) {
        // Every field is overwritten, so a value missing from the description becomes null on the
        // device.
        device.devUuid = config.uuid;
        device.sp = config.sp;
        device.brand = config.brand;
        device.model = config.model;
        device.version = config.version;
        device.params.camCount = config.camCount;
    }

    /** Type "3" or a file in a rear folder. */
    public static boolean isRearFile(String path, String type) {
        // The type is checked first, and the lower-casing makes "/REAR/" match too.
        return "3".equals(type) || path.toLowerCase().contains("/rear/");
    }

    public static PreviewInfo getPreviewInfo(Device device, DeviceConfig config) {
        PreviewInfo info = new PreviewInfo();
        // Without a config, mode and resolution keep PreviewInfo's defaults; only the camera index
        // comes from the device.
        if (config != null) {
            info.mode = config.previewMode;
            info.resolution = config.previewResolution;
        }
        info.camIndex = device.params.camNumIndex;
        return info;
    }
}
