/*
 * Dispatches a camera API call by device type. For TYPE_JIELI devices it sends a PUT topic request
 * through CameraProvider. For any other device it takes the handler that register stored for the
 * api, builds an HTTP URL from it, fetches the reply with send and hands the result back to that
 * handler. The handler table is one static EnumMap shared by all callers and guarded by the class
 * lock, so handlers must be registered before invoke runs for their apis.
 */
package sdk.kit.app.core.device.api;

import androidx.collection.ArrayMap;

import app.camera.api.handler.BaseDeviceHandler;
import app.jieli.router.CameraProvider;

import core.command.CommandRequest;
import core.command.CommandResult;
import core.command.XmlCommandResult;

import com.dalterex.app.core.custom.api.AbsApi;
import com.dalterex.app.core.modules.camera.model.Device;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.EnumMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import sdk.kit.app.core.device.impl.wifi.jieli.protocol.ApiRequest;
import sdk.kit.common.base.util.FileUtil;
import sdk.kit.common.base.util.Logger;

/**
 * Runs one API on a camera: the handler registered for it builds the command, the camera's reply
 * is read (XML into an XmlCommandResult) and the same handler reads the result. On a Jieli camera
 * the api goes over its topic channel, named after the api, with status 1 for a true parameter.
 */
public final class SettingApi {
    private static final String TAG = "SettingApi";
    /**
     * Keyed by api: one handler may serve many apis, but each api has at most one handler.
     */
    private static final Map<AbsApi, BaseDeviceHandler> handlers = new EnumMap<>(AbsApi.class);

    private SettingApi() {
    }

    /**
     * A later registration of the same api replaces the earlier handler. It is synchronized with
     * the lookup in invoke, so a registration from another thread is seen there.
     */
    public static synchronized void register(BaseDeviceHandler handler, AbsApi... apis) {
        for (AbsApi api : apis) {
            handlers.put(api, handler);
        }
    }

    public static CommandResult invoke(Device device, AbsApi api, Object param) {
        // No handler is consulted on this branch, so these apis need no registration.
        if (device.devType == Device.TYPE_JIELI) {
            ArrayMap<String, String> params = new ArrayMap<>();
            // Only Boolean.TRUE gives "1"; false, null and any non-Boolean param, such as a
            // String, send "0".
            params.put("status", Boolean.TRUE.equals(param) ? "1" : "0");
            // The topic is the enum constant's name upper-cased, and ApiRequest.create with params
            // makes a PUT.
            return CameraProvider.getInstance().send(ApiRequest.create(api.name().toUpperCase(), params));
        }
        BaseDeviceHandler handler;
        synchronized (SettingApi.class) {
            // The handler is read under the class lock and then used outside it, so handler calls
            // do not block registration.
            handler = handlers.get(api);
        }
        CommandRequest request = new CommandRequest(device, param);
        // The base command is built first and stored on the request, which buildParam receives, so
        // the parameter part can depend on it. The two strings are then joined into the URL.
        request.cmd = handler.buildBaseCmd(api, device);
        String extra = handler.buildParam(api, request);
        CommandResult result = send(request.cmd + extra);
        // The device is set on the result before handleResponse, which receives only the api and
        // the result.
        result.device = device;
        handler.handleResponse(api, result);
        return result;
    }

    /** HTTP GET; a reply that starts with '<' is read as XML, anything else is a plain result. */
    static CommandResult send(String url) {
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            // Both timeouts are 5 s, so an unreachable camera fails after about that long in
            // either phase.
            conn.setConnectTimeout(5000);
            conn.setReadTimeout(5000);
            try {
                int code = conn.getResponseCode();
                // Any status other than 200 returns at once with the HTTP code as errCode, and no
                // body is read.
                if (code != HttpURLConnection.HTTP_OK) {
                    CommandResult failed = new CommandResult();
                    failed.errCode = code;
                    return failed;
                }
                String body;
                try (InputStream in = conn.getInputStream()) {
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    FileUtil.copy(in, out);
                    // The body is decoded as UTF-8 and trimmed, so whitespace before '<' does not
                    // matter.
                    body = out.toString("UTF-8").trim();
                }
                // For example, a body of "OK" gives a plain CommandResult, while an empty body
                // falls through to an XmlCommandResult with no document.
                if (!body.isEmpty() && !body.startsWith("<")) {
                    return new CommandResult();
                }
                XmlCommandResult result = new XmlCommandResult();
                if (!body.isEmpty()) {
                    try {
                        result.doc = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                                .parse(new ByteArrayInputStream(body.getBytes("UTF-8")));
                    } catch (Exception e) {
                        // On a parse error a warning is logged and the result is returned with doc
                        // left unset.
                        Logger.warn(TAG, "bad XML from " + url + ": " + e);
                    }
                }
                return result;
            } finally {
                // disconnect runs on every path out of the inner try, including the early returns.
                conn.disconnect();
            }
        } catch (IOException e) {
            Logger.warn(TAG, url + ": " + e);
            CommandResult failed = new CommandResult();
            // -1 marks that no HTTP status was obtained, as on a refused connection or a timeout.
            failed.errCode = -1;
            return failed;
        }
    }
}
