/*
 * Imitates the dashcam on the loopback address. The HTTP handler parses the query and, unless
 * rawReply is set, builds the XML reply from the public fields under this object's lock, changing
 * some fields on setter commands; unknown commands get status -256. A daemon acceptor thread keeps
 * each event connection as an auto-flushing writer, and pushNvt copies the payload, adds "mail"
 * and writes it as one line to every writer. stop is unsynchronized and shuts down the other
 * camera, the stream, the HTTP server, the event socket and the writers in that order.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * STAND-IN for the dashcam itself (not part of the app): a small camera that serves 127.0.0.1 only.
 * NVT side: an HTTP command server answering "?custom=1&amp;cmd=N&amp;par=P" from its own state in the
 * XML the app reads, and an event channel that pushes one JSON object per line
 * ({"mail": event number, ...payload}). Run it alone with
 * {@code java standin.CameraStandIn <nvt http port> <nvt event port> [<jieli topic port> <media folder>]}.
 * The Jieli side is JieliCamera.
 */
public class CameraStandIn {
    private static final InetAddress LOOPBACK = InetAddress.getLoopbackAddress();

    // NVT state, answered from and changed by the commands
    public String version = "NVT-STANDIN-1.0";
    public int batteryStatus = 1;
    public int batteryValue = 80;
    /** Status of the battery replies; non-zero says the camera has no battery reading. */
    public int batteryReplyStatus = 0;
    /** Raw card state: low nibble card state, upper bits protect state. */
    public int sdStatus = 0x11;
    public String updateSource = "http://127.0.0.1/firmware";
    public String uploadUrl = "http://127.0.0.1/upload";
    public int gpsPlugin = 1;
    public boolean recording;
    public long recordSeconds = 90;
    public int workMode, previewAction, switchedCamera, live, selectedCard, defaultCard;
    public int camCount = 2;
    public String wifiName = "DASHCAM", wifiPassword = "12345678";
    /** Cards: driver, name, free MB, total MB, index, type. */
    public final List<String[]> cards = new ArrayList<>();
    /** When set, every NVT command is answered with this body instead. */
    public volatile String rawReply;
    /** The live stream (NVT MovieLiveViewLink). */
    public final H264Stream h264 = new H264Stream(320, 180);

    public final JieliCamera jieli = new JieliCamera();

    private HttpServer nvtHttp;
    private ServerSocket nvtEvents;
    private final List<PrintWriter> eventClients = new ArrayList<>();

    public CameraStandIn() {
        cards.add(new String[]{"B", "EMMC", "1000", "4000", "2", ""});
        cards.add(new String[]{"A", "SD Card", "12000", "32000", "1", "TF"});
    }

    /** Starts the NVT side; port 0 picks a free port (see nvtHttpPort, nvtEventPort). */
    public synchronized void startNvt(int httpPort, int eventPort) throws IOException {
        nvtHttp = HttpServer.create(new InetSocketAddress(LOOPBACK, httpPort), 0);
        nvtHttp.createContext("/", this::answerNvt);
        nvtHttp.start();
        h264.start();
        nvtEvents = new ServerSocket(eventPort, 5, LOOPBACK);
        Thread acceptor = new Thread(() -> {
            while (!nvtEvents.isClosed()) {
                try {
                    Socket client = nvtEvents.accept();
                    synchronized (eventClients) {
                        eventClients.add(new PrintWriter(client.getOutputStream(), true));
                    }
                } catch (IOException e) {
                    return;
                }
            }
        }, "standin-nvt-events");
        acceptor.setDaemon(true);
        acceptor.start();
    }

    public int nvtHttpPort() {
        return nvtHttp.getAddress().getPort();
    }

    public int nvtEventPort() {
        return nvtEvents.getLocalPort();
    }

    public int eventClientCount() {
        synchronized (eventClients) {
            return eventClients.size();
        }
    }

    /** Pushes an NVT event to every connected app. */
    public void pushNvt(int mail, JSONObject payload) {
        try {
            JSONObject msg = payload == null ? new JSONObject() : new JSONObject(payload.toString());
            msg.put("mail", mail);
            synchronized (eventClients) {
                for (PrintWriter out : eventClients) {
                    out.println(msg);
                }
            }
        } catch (org.json.JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /** Unsynchronized: stopping HTTP waits for a request in progress, which may wait for this object. */
    public void stop() {
        jieli.stop();
        h264.stop();
        if (nvtHttp != null) {
            nvtHttp.stop(0);
        }
        try {
            if (nvtEvents != null) {
                nvtEvents.close();
            }
        } catch (IOException ignored) {
        }
        synchronized (eventClients) {
            for (PrintWriter out : eventClients) {
                out.close();
            }
            eventClients.clear();
        }
    }

    private void answerNvt(HttpExchange ex) throws IOException {
        Map<String, String> q = query(ex.getRequestURI().getRawQuery());
        String body = rawReply;
        if (body == null) {
            synchronized (this) {
                body = nvtReply(Integer.parseInt(q.getOrDefault("cmd", "0")), q.getOrDefault("par", ""));
            }
        }
        send(ex, 200, "text/xml", body.getBytes(StandardCharsets.UTF_8));
    }

    private String nvtReply(int cmd, String par) {
        switch (cmd) {
            case 3012: return function(cmd, 0, "<String>" + version + "</String>");
            case 3019: return function(cmd, batteryReplyStatus, value(batteryStatus));
            case 3140: return function(cmd, batteryReplyStatus, value(batteryValue));
            case 3024: return function(cmd, 0, value(sdStatus));
            case 3141: return function(cmd, 0, "<String>" + updateSource + "</String>");
            case 3142: return function(cmd, 0, "<String>" + uploadUrl + "</String>");
            case 3143: return function(cmd, 0, value(gpsPlugin));
            case 2019: return function(cmd, 0, "<MovieLiveViewLink>" + h264.url() + "</MovieLiveViewLink>"
                    + "<PhotoLiveViewLink>http://127.0.0.1:8192/photo</PhotoLiveViewLink>");
            case 2001:
                if (!par.equals("0") && !par.equals("1")) {
                    return function(cmd, -1, "");
                }
                recording = par.equals("1");
                return function(cmd, 0, "");
            case 2016: return function(cmd, 0, value(recording ? 1 : 0));
            case 2017: return function(cmd, 0, value(recordSeconds));
            case 2015: previewAction = toInt(par); return function(cmd, 0, "");
            case 3001: workMode = toInt(par); return function(cmd, 0, "");
            case 3028: switchedCamera = toInt(par); return function(cmd, 0, "");
            case 2030: live = toInt(par); return function(cmd, 0, "");
            case 3030: return function(cmd, 0, value(camCount));
            case 3010:
                for (String[] card : cards) {
                    if (card[4].equals(par)) {
                        card[2] = card[3];
                        return function(cmd, 0, "");
                    }
                }
                return function(cmd, -1, "");
            case 3150: selectedCard = toInt(par); return function(cmd, 0, "");
            case 3151: defaultCard = toInt(par); return function(cmd, 0, "");
            case 3004: wifiPassword = par; return function(cmd, 0, "");
            case 3003: wifiName = par; return function(cmd, 0, "");
            case 3152:
                StringBuilder list = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\" ?>\n<LIST>");
                for (String[] c : cards) {
                    list.append("<Option><Driver>").append(c[0]).append("</Driver><Name>").append(c[1])
                            .append("</Name><FreeSize>").append(c[2]).append("</FreeSize><TotalSize>").append(c[3])
                            .append("</TotalSize><Index>").append(c[4]).append("</Index><Type>").append(c[5])
                            .append("</Type></Option>");
                }
                return list.append("</LIST>").toString();
            default: return function(cmd, -256, "");
        }
    }

    private static String function(int cmd, int status, String content) {
        return "<?xml version=\"1.0\" encoding=\"UTF-8\" ?>\n<Function><Cmd>" + cmd + "</Cmd><Status>" + status
                + "</Status>" + content + "</Function>";
    }

    private static String value(long v) {
        return "<Value>" + v + "</Value>";
    }

    private static int toInt(String s) {
        try {
            return Integer.parseInt(s);
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    static Map<String, String> query(String raw) {
        Map<String, String> q = new HashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                String k = eq < 0 ? pair : pair.substring(0, eq);
                String v = eq < 0 ? "" : pair.substring(eq + 1);
                q.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
            }
        }
        return q;
    }

    static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    public static void main(String[] args) throws Exception {
        CameraStandIn camera = new CameraStandIn();
        camera.startNvt(Integer.parseInt(args[0]), Integer.parseInt(args[1]));
        System.out.println("camera stand-in: NVT http " + camera.nvtHttpPort() + ", events " + camera.nvtEventPort());
        if (args.length > 3) {
            camera.jieli.start(new java.io.File(args[3]), Integer.parseInt(args[2]));
            System.out.println("Jieli topics " + camera.jieli.topicPort() + ", http " + JieliCamera.HTTP_PORT);
        }
        Thread.currentThread().join();
    }
}
