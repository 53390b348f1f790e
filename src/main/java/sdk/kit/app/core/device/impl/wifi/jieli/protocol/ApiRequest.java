package sdk.kit.app.core.device.impl.wifi.jieli.protocol;

import androidx.collection.ArrayMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A topic message to a Jieli camera: GET asks for a topic's value (and subscribes to it), PUT
 * sends parameters.
 */
public class ApiRequest {
    public final String topic;
    public final String op;
    public final ArrayMap<String, String> params;

    private ApiRequest(String topic, String op, ArrayMap<String, String> params) {
        this.topic = topic;
        this.op = op;
        this.params = params;
    }

    public static ApiRequest create(String topic) {
        return new ApiRequest(topic, "GET", new ArrayMap<>());
    }

    public static ApiRequest create(String topic, ArrayMap<String, String> params) {
        return new ApiRequest(topic, "PUT", params);
    }

    /** The request as one line of the topic channel. */
    public String toJson(int seq) {
        try {
            return new JSONObject().put("seq", seq).put("op", op).put("topic", topic)
                    .put("params", new JSONObject(params)).toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
