/*
 * Builds a response from one JSON message: the topic, errno as errCode, and the params object
 * flattened to string values in body.
 */
package sdk.kit.app.core.device.impl.wifi.jieli.protocol;

import androidx.collection.ArrayMap;

import core.command.CommandResult;

import org.json.JSONObject;

import java.util.Iterator;

/**
 * A Jieli camera's answer to a request, or a topic it pushes: errCode is the camera's errno, -1
 * when no answer came.
 */
public class ApiResponse extends CommandResult {
    public String topic;
    public final Body body = new Body();

    public static class Body {
        /**
         * Filled only by parse in this package; callers read it through getParams.
         */
        final ArrayMap<String, String> params = new ArrayMap<>();

        public ArrayMap<String, String> getParams() {
            return params;
        }
    }

    /**
     * Missing keys give defaults: topic "", errCode 0 and no params. Nested objects or numbers
     * under params become their string form through optString.
     */
    public static ApiResponse parse(JSONObject msg) {
        ApiResponse response = new ApiResponse();
        response.topic = msg.optString("topic");
        response.errCode = msg.optInt("errno", 0);
        JSONObject params = msg.optJSONObject("params");
        if (params != null) {
            for (Iterator<String> keys = params.keys(); keys.hasNext(); ) {
                String key = keys.next();
                response.body.params.put(key, params.optString(key));
            }
        }
        return response;
    }
}
