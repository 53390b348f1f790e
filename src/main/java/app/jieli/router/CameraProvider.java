/*
 * Runs a line-based JSON command channel to a Jieli camera over one socket. connect replaces any
 * earlier connection and starts a daemon reader thread. send numbers each request with a fresh
 * seq, parks a one-slot queue under that seq and blocks for the answer. The reader thread fills
 * that queue when a line carries the same seq, and passes seq-less lines to the handler for the
 * currently connected Device. Every failure (not connected, timeout, interruption) comes back as a
 * response with errCode -1 rather than an exception, and the cover fields are shared state for
 * callers that drive thumbnail rounds.
 */
package app.jieli.router;

import app.jieli.cmd.JieliCmdHandlerHelper;

import com.dalterex.app.core.modules.album.model.RemoteFile;
import com.dalterex.app.core.modules.base.DalterexSDK;
import com.dalterex.app.core.modules.camera.model.Device;
import com.dalterex.app.core.modules.camera.service.CameraService;
import com.jieli.lib.dv.control.player.VideoThumbnail;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import sdk.kit.app.core.device.impl.wifi.jieli.protocol.ApiRequest;
import sdk.kit.app.core.device.impl.wifi.jieli.protocol.ApiResponse;
import sdk.kit.app.core.device.impl.wifi.jieli.protocol.DeviceConfig;
import sdk.kit.common.base.util.Logger;

/**
 * The one command channel to a Jieli camera: topic messages, one JSON object per line, over a
 * socket. A request carries a seq that its answer repeats; messages without one are pushes, handed
 * with their parameters to JieliCmdHandlerHelper for the connected Device.
 */
public class CameraProvider {
    private static final String TAG = "CameraProvider";
    private static final CameraProvider INSTANCE = new CameraProvider();

    /** The connected camera's description. */
    public DeviceConfig config;
    /** The file whose thumbnail is being fetched. */
    public RemoteFile pendingFile;
    /** Ends a cover round that the camera never starts. */
    public Future<?> coverTimeout;
    public boolean coverLoading;
    /** Ask for the next round of video covers when one ends. */
    public boolean cycleThumbEnabled;

    private VideoThumbnail videoThumbnail;
    private JieliCmdHandlerHelper handler;

    private Socket socket;
    private PrintWriter out;
    private int seq;
    private final Map<Integer, LinkedBlockingQueue<ApiResponse>> waiting = new ConcurrentHashMap<>();

    public static CameraProvider getInstance() {
        return INSTANCE;
    }

    /**
     * Disconnects first, so a reader on the old socket ends on its IOException; on failure the
     * provider stays disconnected and false is returned.
     */
    public synchronized boolean connect(String host, int port) {
        disconnect();
        try {
            Socket s = new Socket();
            s.connect(new InetSocketAddress(host, port), 5000);
            // Assigned only after connect succeeds, so a failed or timed-out attempt leaves socket
            // and out null and send fails at once.
            socket = s;
            // Autoflush is on, so each println in send goes out immediately as one complete line.
            out = new PrintWriter(new java.io.OutputStreamWriter(s.getOutputStream(), "UTF-8"), true);
        } catch (IOException e) {
            Logger.warn(TAG, "connect " + host + ":" + port + ": " + e);
            return false;
        }
        handler = new JieliCmdHandlerHelper();
        // Local copies bind this reader to its own socket and handler, so a later reconnect that
        // replaces the fields cannot mix an old stream with the new handler.
        JieliCmdHandlerHelper handling = handler;
        Socket reading = socket;
        Thread reader = new Thread(() -> read(reading, handling), "jieli-topics");
        // Daemon, so a blocked readLine does not keep the process alive.
        reader.setDaemon(true);
        reader.start();
        return true;
    }

    public synchronized void disconnect() {
        // Closing the socket makes the reader's readLine throw and its thread end; requests
        // already waiting are not woken and fail only after their 5 s timeout.
        if (socket != null) {
            try {
                socket.close();
            } catch (IOException ignored) {
            }
            socket = null;
            out = null;
        }
    }

    /** The receiver of the current round of video covers; created on first use. */
    public synchronized VideoThumbnail getVideoThumbnail() {
        // Created lazily under the lock, so concurrent callers get the same receiver until
        // releaseVideoThumbnail clears it.
        if (videoThumbnail == null) {
            videoThumbnail = new VideoThumbnail();
        }
        return videoThumbnail;
    }

    public synchronized void releaseVideoThumbnail() {
        // The next getVideoThumbnail call then creates a fresh receiver.
        videoThumbnail = null;
    }

    /** Sends the request and waits (5 s at most) for its answer. */
    public ApiResponse send(ApiRequest request) {
        // Capacity 1 suffices because one seq gets one answer, and the reader's offer never
        // blocks.
        LinkedBlockingQueue<ApiResponse> answer = new LinkedBlockingQueue<>(1);
        int id;
        synchronized (this) {
            if (out == null) {
                return failed(request);
            }
            // Incremented under the lock so ids are unique and written in order; the first id is
            // 1, so a message without seq, read as 0, matches no waiter.
            id = ++seq;
            // Registered before writing, so even an immediate answer finds its queue.
            waiting.put(id, answer);
            out.println(request.toJson(id));
        }
        try {
            // Waiting happens outside the lock, so other requests can be sent meanwhile.
            ApiResponse response = answer.poll(5, TimeUnit.SECONDS);
            return response != null ? response : failed(request);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return failed(request);
        } finally {
            // Removed on every path, so an answer arriving after the timeout finds no queue and is
            // dropped.
            waiting.remove(id);
        }
    }

    /**
     * Carries the request's topic and errCode -1, the same shape for not connected, timeout and
     * interruption.
     */
    private static ApiResponse failed(ApiRequest request) {
        ApiResponse response = new ApiResponse();
        response.topic = request.topic;
        response.errCode = -1;
        return response;
    }

    private void read(Socket s, JieliCmdHandlerHelper handling) {
        try (BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), "UTF-8"))) {
            for (String line; (line = in.readLine()) != null; ) {
                try {
                    JSONObject msg = new JSONObject(line);
                    ApiResponse response = ApiResponse.parse(msg);
                    LinkedBlockingQueue<ApiResponse> answer = waiting.get(msg.optInt("seq", 0));
                    if (answer != null) {
                        answer.offer(response);
                    } else if (!msg.has("seq")) {
                        Device device = DalterexSDK.getModule(CameraService.class).curConnectedDevice;
                        // Pushes arriving while no device is connected are discarded.
                        if (device != null) {
                            handling.handleCommand(device, response.topic, response.body.getParams());
                        }
                    }
                } catch (JSONException | RuntimeException e) {
                    // A malformed line is logged and skipped; the loop keeps reading.
                    Logger.warn(TAG, "bad message: " + line + ": " + e);
                }
            }
        } catch (IOException e) {
            // Reached when the stream fails or disconnect closes the socket, which ends this
            // reader thread.
            Logger.debug(TAG, "channel closed: " + e);
        }
    }
}
