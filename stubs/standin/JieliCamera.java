/*
 * Serves a line-per-message JSON topic channel on a loopback port and HTTP on loopback port 8080,
 * both answered from this object's public fields, and start must run before topicPort or push.
 * Each topic client gets its own reader thread, which records the topic, builds the reply through
 * answer under the object lock, sends it, then pushes a round of cover status or the new value to
 * every connected client. HTTP serves the description, the two JSON indexes built from files,
 * one-colour PNG thumbnails and files under root, where an open-ended byte Range gives a 206
 * reply. addVideo and addPhoto write media under root and add it to the index.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import javax.imageio.ImageIO;

/**
 * STAND-IN for the Jieli side of the dashcam (part of CameraStandIn, not of the app): a topic
 * channel (one JSON object per line; a request {"seq","op","topic","params"} is answered with
 * {"seq","topic","errno","params"}, pushes carry no seq; after answering a setting or the record
 * state it pushes the topic's value, as it does for a round of video covers) answered from its own
 * state, and HTTP on
 * 127.0.0.1:8080 serving dev_desc.txt, the two index files, media, thumbnails and GPS text from the
 * folder the run gives it.
 */
public class JieliCamera {
    private static final InetAddress LOOPBACK = InetAddress.getLoopbackAddress();
    public static final int HTTP_PORT = 8080;

    // the description served as dev_desc.txt
    public String uuid = "JL-STANDIN-0001", sp = "XD", brand = "KY", model = "V6", version = "JL-2.1";
    public int cameras = 2, previewMode = 0, previewResolution = 1;
    public boolean track = true, video = true, deleteAfterDownload = false;
    public boolean concurrentDownload = false;

    /** Answers the handshake with a code one off the right one. */
    public volatile boolean wrongHandshake;
    /** Topics answered with errno 1. */
    public final Set<String> failing = new TreeSet<>();
    public boolean recording;
    public boolean inSettings;
    /** Where the front index is said to be. */
    public String frontIndexPath = "index/front.txt";
    public String date;
    /** Setting values by topic, answered to GET and changed by PUT. */
    public final Map<String, Map<String, String>> values = new LinkedHashMap<>();
    /** Every topic asked, in order. */
    public final List<String> requests = new ArrayList<>();
    public final List<Entry> files = new ArrayList<>();

    /** The media folder. */
    public File root;
    /** The preview of mode 1, on the local TCP endpoint the app's router names. */
    public final H264Stream preview = new H264Stream(320, 180);
    private HttpServer http;
    private ServerSocket topics;
    private final List<PrintWriter> clients = new ArrayList<>();

    public JieliCamera() {
        value("VIDEO_MIC", "mic", "1");
        value("VIDEO_LOOP", "cyc", "1");
        value("GRA_SEN", "gra", "2");
        value("SD_STATUS", "online", "1");
        value("TF_CAP", "total", "32");
        value("TF_CAP", "left", "20");
    }

    public synchronized void value(String topic, String key, String value) {
        values.computeIfAbsent(topic, k -> new LinkedHashMap<>()).put(key, value);
    }

    /** A file of the camera's index: path under the root, type y, times t and e, duration d. */
    public static class Entry {
        public String path, y, t;
        public long e;
        public int d;
    }

    public synchronized void start(File root, int topicPort) throws IOException {
        this.root = root;
        http = HttpServer.create(new InetSocketAddress(LOOPBACK, HTTP_PORT), 0);
        http.createContext("/", this::serve);
        http.start();
        topics = new ServerSocket(topicPort, 5, LOOPBACK);
        if (previewMode == 1) {
            preview.tcpPort = 6789;
            preview.start();
        }
        Thread acceptor = new Thread(() -> {
            while (!topics.isClosed()) {
                try {
                    Socket client = topics.accept();
                    PrintWriter out = new PrintWriter(client.getOutputStream(), true);
                    synchronized (clients) {
                        clients.add(out);
                    }
                    Thread reader = new Thread(() -> talk(client, out), "standin-jieli-client");
                    reader.setDaemon(true);
                    reader.start();
                } catch (IOException e) {
                    return;
                }
            }
        }, "standin-jieli-topics");
        acceptor.setDaemon(true);
        acceptor.start();
    }

    public int topicPort() {
        return topics.getLocalPort();
    }

    /** Unsynchronized: stopping HTTP waits for a request in progress, which may wait for this object. */
    public void stop() {
        preview.stop();
        if (http != null) {
            http.stop(0);
            http = null;
        }
        try {
            if (topics != null) {
                topics.close();
            }
        } catch (IOException ignored) {
        }
        synchronized (clients) {
            for (PrintWriter out : clients) {
                out.close();
            }
            clients.clear();
        }
    }

    /** Pushes a topic with its parameters to every connected app. */
    public void push(String topic, Map<String, String> params) {
        String line = message(0, topic, 0, params);
        synchronized (clients) {
            for (PrintWriter out : clients) {
                out.println(line);
            }
        }
    }

    /**
     * Adds a video (type "1" normal, "2" emergency, "3" rear; a second of H.264) with a GPS text of gpsSeconds fixes:
     * climbing 1 m a second, and from 10 fixes on a race from the third fix to the last but one.
     */
    public synchronized Entry addVideo(String path, String y, String t, long e, int d, int gpsSeconds) throws IOException {
        H264Stream stream = new H264Stream(320, 180);
        ByteArrayOutputStream video = new ByteArrayOutputStream();
        for (int i = 0; i < H264Stream.FPS; i++) {
            video.write(stream.frame(i));
        }
        Entry entry = add(path, y, t, e, d, video.toByteArray());
        if (gpsSeconds > 0) {
            StringBuilder gps = new StringBuilder();
            for (int i = 0; i < gpsSeconds; i++) {
                int race = gpsSeconds < 10 || i < 2 || i > gpsSeconds - 2 ? 0 : i == 2 ? 2 : i == gpsSeconds - 2 ? 4 : 3;
                gps.append(rmc(e + i, 48.1 + i * 0.0001, 11.5, 36f + i)).append(String.format(Locale.ROOT,
                        "\talt=%d\tpres=%.1f\tgx=0.2\tgy=-0.1\tgz=1.0\tflag=%d\trange=0\tdur=%d\tdist=%d\n",
                        100 + i, 1013 - i / 10f, race, race == 0 ? 0 : (i - 2) * 950, race == 0 ? 0 : (i - 2) * 10));
            }
            write(path.substring(0, path.lastIndexOf('.') + 1) + "txt", gps.toString().getBytes(StandardCharsets.UTF_8));
        }
        return entry;
    }

    public synchronized Entry addPhoto(String path, String t, long e) throws IOException {
        return add(path, "1", t, e, 0, png(path, 64, 36));
    }

    private Entry add(String path, String y, String t, long e, int d, byte[] content) throws IOException {
        write(path, content);
        Entry entry = new Entry();
        entry.path = path;
        entry.y = y;
        entry.t = t;
        entry.e = e;
        entry.d = d;
        files.add(entry);
        return entry;
    }

    private void write(String path, byte[] content) throws IOException {
        File file = new File(root, path);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), content);
    }

    private void talk(Socket client, PrintWriter out) {
        try (BufferedReader in = new BufferedReader(new InputStreamReader(client.getInputStream(), StandardCharsets.UTF_8))) {
            for (String line; (line = in.readLine()) != null; ) {
                JSONObject request = new JSONObject(line);
                Map<String, String> params = new LinkedHashMap<>();
                JSONObject p = request.optJSONObject("params");
                if (p != null) {
                    for (Iterator<String> keys = p.keys(); keys.hasNext(); ) {
                        String key = keys.next();
                        params.put(key, p.getString(key));
                    }
                }
                String topic = request.getString("topic");
                Map<String, String> reply = new LinkedHashMap<>();
                int errno;
                synchronized (this) {
                    requests.add(topic);
                    errno = failing.contains(topic) ? 1 : answer(topic, "PUT".equals(request.optString("op")), params, reply);
                }
                out.println(message(request.optInt("seq"), topic, errno, reply));
                if (errno == 0 && topic.equals("MULTI_COVER_FIGURE")) {
                    push(topic, java.util.Collections.singletonMap("status", "0"));
                    push(topic, java.util.Collections.singletonMap("status", "1"));
                } else if (errno == 0 && !reply.isEmpty() && (topic.equals("VIDEO_CTRL") || values.containsKey(topic))) {
                    push(topic, reply);
                }
            }
        } catch (IOException | JSONException e) {
            // the app went away
        }
    }

    /** Fills the reply; returns the errno. */
    private int answer(String topic, boolean put, Map<String, String> params, Map<String, String> reply) throws IOException {
        switch (topic) {
            case "APP_HANDSHAKE": {
                String code = params.getOrDefault("code", "");
                if (code.length() <= 10) {
                    return 1;
                }
                String time = code.substring(0, 10);
                int[] sums = new int[2];
                for (int i = 0; i < time.length(); i++) {
                    sums[i % 2] += time.charAt(i) - '0';
                }
                if (!code.substring(10).equals(String.valueOf(sums[0] * 24 + sums[1] * 4))) {
                    return 1;
                }
                reply.put("code", time + (sums[0] * 4 + sums[1] * 24 + (wrongHandshake ? 1 : 0)));
                return 0;
            }
            case "VIDEO_CTRL":
                if (put) {
                    recording = "1".equals(params.get("status"));
                }
                reply.put("status", recording ? "1" : "0");
                return 0;
            case "DATE_TIME":
                date = params.get("date");
                return 0;
            case "SYSTEM_DEFAULT":
                values.clear();
                return 0;
            case "UI_INTO_SETTING":
                inSettings = "1".equals(params.get("status"));
                return 0;
            case "FORWARD_MEDIA_FILES_LIST":
                reply.put("path", frontIndexPath);
                return 0;
            case "BEHIND_MEDIA_FILES_LIST":
                reply.put("path", "index/rear.txt");
                return 0;
            case "FILES_DELETE":
                for (Iterator<Entry> it = files.iterator(); it.hasNext(); ) {
                    Entry entry = it.next();
                    if (entry.path.equals(params.get("path_0"))) {
                        it.remove();
                        new File(root, entry.path).delete();
                        return 0;
                    }
                }
                return 1;
            case "PHOTO_CTRL": {
                long now = System.currentTimeMillis() / 1000;
                String t = new java.text.SimpleDateFormat("yyyyMMddHHmmss", Locale.ROOT).format(new java.util.Date(now * 1000));
                addPhoto("DCIM/PHOTO/IMG_" + (files.size() + 1) + ".JPG", t, now);
                return 0;
            }
            default:
                if (put) {
                    values.computeIfAbsent(topic, k -> new LinkedHashMap<>()).putAll(params);
                }
                reply.putAll(values.getOrDefault(topic, new LinkedHashMap<>()));
                return 0;
        }
    }

    private static String message(int seq, String topic, int errno, Map<String, String> params) {
        try {
            JSONObject msg = new JSONObject().put("topic", topic).put("errno", errno).put("params", new JSONObject(params));
            return (seq > 0 ? msg.put("seq", seq) : msg).toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private void serve(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        byte[] body;
        synchronized (this) {
            if (path.equals("/mnt/spiflash/res/dev_desc.txt")) {
                body = description().getBytes(StandardCharsets.UTF_8);
            } else if (path.equals("/index/front.txt") || path.equals("/index/rear.txt")) {
                body = index(path.equals("/index/rear.txt")).getBytes(StandardCharsets.UTF_8);
            } else if (path.startsWith("/thumb/") && new File(root, path.substring(7)).isFile()) {
                body = png(path, 32, 18);
            } else {
                File file = new File(root, path.substring(1));
                body = file.isFile() ? Files.readAllBytes(file.toPath()) : null;
            }
        }
        if (body == null) {
            CameraStandIn.send(ex, 404, "text/plain", new byte[0]);
            return;
        }
        String range = ex.getRequestHeaders().getFirst("Range");
        if (range != null && range.startsWith("bytes=") && range.endsWith("-")) {
            int from = Integer.parseInt(range.substring(6, range.length() - 1));
            ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + (body.length - 1) + "/" + body.length);
            CameraStandIn.send(ex, 206, "application/octet-stream", java.util.Arrays.copyOfRange(body, Math.min(from, body.length), body.length));
            return;
        }
        CameraStandIn.send(ex, 200, "application/octet-stream", body);
    }

    private String description() {
        try {
            return new JSONObject().put("uuid", uuid).put("sp", sp).put("brand", brand).put("model", model)
                    .put("version", version).put("cameras", cameras)
                    .put("preview", new JSONObject().put("mode", previewMode).put("resolution", previewResolution))
                    .put("support", new JSONObject().put("track", track ? 1 : 0).put("video", video ? 1 : 0)
                            .put("delete_after_download", deleteAfterDownload ? 1 : 0)
                            .put("concurrent_download", concurrentDownload ? 1 : 0)).toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private String index(boolean rear) {
        JSONArray list = new JSONArray();
        try {
            for (Entry entry : files) {
                if ("3".equals(entry.y) == rear) {
                    list.put(new JSONObject().put("y", entry.y).put("f", entry.path).put("t", entry.t)
                            .put("e", String.valueOf(entry.e)).put("d", String.valueOf(entry.d))
                            .put("s", String.valueOf(new File(root, entry.path).length())));
                }
            }
            return new JSONObject().put("file_list", list).toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A PNG of one colour, picked from the name. */
    static byte[] png(String name, int width, int height) throws IOException {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        int rgb = Color.HSBtoRGB((name.hashCode() & 0xff) / 255f, 0.6f, 0.8f);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                image.setRGB(x, y, rgb);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    /** An RMC sentence of a fix at epoch second time, heading north at speed km/h. */
    static String rmc(long time, double lat, double lon, float speedKmh) {
        String hms = new java.text.SimpleDateFormat("HHmmss", Locale.ROOT) {{ setTimeZone(java.util.TimeZone.getTimeZone("UTC")); }}
                .format(new java.util.Date(time * 1000));
        String dmy = new java.text.SimpleDateFormat("ddMMyy", Locale.ROOT) {{ setTimeZone(java.util.TimeZone.getTimeZone("UTC")); }}
                .format(new java.util.Date(time * 1000));
        String body = String.format(Locale.ROOT, "GNRMC,%s.00,A,%02d%07.4f,N,%03d%07.4f,E,%.1f,0.0,%s,,,A", hms,
                (int) lat, (lat - (int) lat) * 60, (int) lon, (lon - (int) lon) * 60, speedKmh / 1.852, dmy);
        int sum = 0;
        for (char c : body.toCharArray()) {
            sum ^= c;
        }
        return String.format("$%s*%02X", body, sum);
    }
}
