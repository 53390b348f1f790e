package standin;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/**
 * STAND-IN (part of the camera stand-in): the camera's live H.264 elementary stream, served on
 * 127.0.0.1 over plain HTTP (any GET) and raw TCP, each on a free port. Every GOP-th access unit
 * is a key frame (SPS carrying the configured size, PPS, SEI, IDR slice), the others a P slice,
 * 30 a second. Slice data is filler: the stand-in decoders read only the NAL types and the SPS.
 * It also holds what those decoders read with: open, readNal and readSize (Exp-Golomb).
 */
public class H264Stream {
    public static final int FPS = 30;
    public static final int GOP = 15;
    /** PPS: ids 0, CAVLC, one slice group, one reference, no weighting, qp 26, deblocking control. */
    private static final byte[] PPS = {0x68, (byte) 0xCE, 0x3C, (byte) 0x80};
    /** SEI: a recovery point (0 frames, exact match). */
    private static final byte[] SEI = {0x06, 0x06, 0x01, (byte) 0xC4, (byte) 0x80};

    public final int width;
    public final int height;
    private final byte[] sps;
    private ServerSocket http;
    private ServerSocket tcp;
    private volatile boolean running;
    /** Port of the raw TCP stream; 0 picks a free one. */
    public int tcpPort;

    public H264Stream(int width, int height) {
        this.width = width;
        this.height = height;
        sps = sps(width, height);
    }

    public synchronized void start() throws IOException {
        running = true;
        http = listen(true);
        tcp = listen(false);
    }

    public String url() {
        return "http://127.0.0.1:" + http.getLocalPort() + "/live.h264";
    }

    public String tcpUrl() {
        return "tcp://127.0.0.1:" + tcp.getLocalPort();
    }

    /** Closes the servers; every client's stream ends within a frame. */
    public synchronized void stop() {
        running = false;
        for (ServerSocket server : new ServerSocket[]{http, tcp}) {
            try {
                if (server != null) {
                    server.close();
                }
            } catch (IOException ignored) {
            }
        }
    }

    /** Access unit n of the stream, with 4-byte start codes. */
    public byte[] frame(int n) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        if (n % GOP == 0) {
            for (byte[] nal : new byte[][]{sps, PPS, SEI, slice(0x65, 900 + n % 7)}) {
                out.write(new byte[]{0, 0, 0, 1}, 0, 4);
                out.write(nal, 0, nal.length);
            }
        } else {
            byte[] nal = slice(0x41, 150 + n % 11);
            out.write(new byte[]{0, 0, 0, 1}, 0, 4);
            out.write(nal, 0, nal.length);
        }
        return out.toByteArray();
    }

    private ServerSocket listen(boolean withHttp) throws IOException {
        ServerSocket server = new ServerSocket(withHttp ? 0 : tcpPort, 5, InetAddress.getLoopbackAddress());
        daemon(() -> {
            while (running) {
                try {
                    Socket client = server.accept();
                    daemon(() -> serve(client, withHttp), "standin-h264-client");
                } catch (IOException e) {
                    return;
                }
            }
        }, "standin-h264");
        return server;
    }

    private static void daemon(Runnable r, String name) {
        Thread t = new Thread(r, name);
        t.setDaemon(true);
        t.start();
    }

    private void serve(Socket client, boolean withHttp) {
        try (Socket socket = client) {
            OutputStream out = socket.getOutputStream();
            if (withHttp) {
                InputStream in = socket.getInputStream();
                for (int last = 0; last != 0x0d0a0d0a; ) {
                    int b = in.read();
                    if (b < 0) {
                        return;
                    }
                    last = last << 8 | b;
                }
                out.write("HTTP/1.0 200 OK\r\nContent-Type: video/h264\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
            }
            for (int n = 0; running; n++) {
                out.write(frame(n));
                out.flush();
                Thread.sleep(1000 / FPS);
            }
        } catch (IOException | InterruptedException e) {
            // the client has gone
        }
    }

    private static byte[] slice(int header, int size) {
        byte[] nal = new byte[size];
        nal[0] = (byte) header;
        for (int i = 1; i < size; i++) {
            nal[i] = (byte) (0x80 | i * 7);
        }
        return nal;
    }

    /** Baseline SPS of a width x height picture (both even), cropped from whole macroblocks. */
    static byte[] sps(int width, int height) {
        Bits w = new Bits(new byte[32]);
        w.put(8, 66);
        w.put(8, 0xC0);
        w.put(8, 30);
        w.putUe(0); // seq_parameter_set_id
        w.putUe(0); // log2_max_frame_num_minus4
        w.putUe(2); // pic_order_cnt_type
        w.putUe(1); // max_num_ref_frames
        w.put(1, 0); // gaps_in_frame_num_value_allowed_flag
        int mbWidth = (width + 15) / 16;
        int mbHeight = (height + 15) / 16;
        w.putUe(mbWidth - 1);
        w.putUe(mbHeight - 1);
        w.put(1, 1); // frame_mbs_only_flag
        w.put(1, 1); // direct_8x8_inference_flag
        boolean crop = mbWidth * 16 != width || mbHeight * 16 != height;
        w.put(1, crop ? 1 : 0);
        if (crop) {
            w.putUe(0);
            w.putUe((mbWidth * 16 - width) / 2);
            w.putUe(0);
            w.putUe((mbHeight * 16 - height) / 2);
        }
        w.put(1, 0); // vui_parameters_present_flag
        w.put(1, 1); // rbsp_stop_one_bit
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(0x67);
        int zeros = 0;
        for (int i = 0; i < (w.pos + 7) / 8; i++) {
            if (zeros == 2 && (w.b[i] & 0xff) <= 3) {
                out.write(3); // emulation prevention
                zeros = 0;
            }
            out.write(w.b[i]);
            zeros = w.b[i] == 0 ? zeros + 1 : 0;
        }
        return out.toByteArray();
    }

    /** Opens a stream: http://... (GET) or tcp://host:port. */
    public static InputStream open(String url) throws IOException {
        URI uri = URI.create(url);
        if ("tcp".equals(uri.getScheme())) {
            return new BufferedInputStream(new Socket(uri.getHost(), uri.getPort()).getInputStream());
        }
        return new BufferedInputStream(new URL(url).openStream());
    }

    /** The next NAL unit (header byte first, no start code), or null at the end of the stream. */
    public static byte[] readNal(InputStream in) throws IOException {
        ByteArrayOutputStream nal = new ByteArrayOutputStream();
        int zeros = 0;
        for (int b; (b = in.read()) != -1; ) {
            if (b == 1 && zeros >= 2) {
                if (nal.size() > zeros) {
                    byte[] unit = nal.toByteArray();
                    return Arrays.copyOf(unit, unit.length - zeros);
                }
                nal.reset();
                zeros = 0;
                continue;
            }
            nal.write(b);
            zeros = b == 0 ? zeros + 1 : 0;
        }
        return nal.size() > 0 ? nal.toByteArray() : null;
    }

    /** {width, height} from the SPS NAL unit b[off, end), or null when it is no SPS. */
    public static int[] readSize(byte[] b, int off, int end) {
        if ((b[off] & 31) != 7) {
            return null;
        }
        byte[] rbsp = new byte[end - off];
        int n = 0;
        int zeros = 0;
        for (int i = off + 1; i < end; i++) {
            if (zeros == 2 && b[i] == 3) {
                zeros = 0;
                continue;
            }
            rbsp[n++] = b[i];
            zeros = b[i] == 0 ? zeros + 1 : 0;
        }
        Bits in = new Bits(rbsp);
        int profile = in.u(8);
        in.u(16); // constraint flags, level_idc
        in.ue(); // seq_parameter_set_id
        int chroma = 1;
        if (profile >= 100 || profile == 44 || profile == 83 || profile == 86) {
            chroma = in.ue();
            if (chroma == 3) {
                in.u(1);
            }
            in.ue(); // bit depths
            in.ue();
            in.u(1);
            if (in.u(1) == 1) { // seq_scaling_matrix_present_flag
                for (int i = 0; i < (chroma == 3 ? 12 : 8); i++) {
                    for (int j = 0, last = 8, next = 8, size = in.u(1) == 1 ? (i < 6 ? 16 : 64) : 0; j < size; j++) {
                        next = next == 0 ? 0 : (last + in.se() + 256) % 256;
                        last = next == 0 ? last : next;
                    }
                }
            }
        }
        in.ue(); // log2_max_frame_num_minus4
        int pocType = in.ue();
        if (pocType == 0) {
            in.ue();
        } else if (pocType == 1) {
            in.u(1);
            in.se();
            in.se();
            for (int i = in.ue(); i > 0; i--) {
                in.se();
            }
        }
        in.ue(); // max_num_ref_frames
        in.u(1);
        int width = (in.ue() + 1) * 16;
        int mapUnits = in.ue() + 1;
        int frameMbsOnly = in.u(1);
        if (frameMbsOnly == 0) {
            in.u(1);
        }
        in.u(1);
        int height = (2 - frameMbsOnly) * mapUnits * 16;
        if (in.u(1) == 1) {
            int cropX = chroma == 1 || chroma == 2 ? 2 : 1;
            int cropY = (chroma == 1 ? 2 : 1) * (2 - frameMbsOnly);
            width -= cropX * (in.ue() + in.ue());
            height -= cropY * (in.ue() + in.ue());
        }
        return new int[]{width, height};
    }

    /** Bits of an RBSP, most significant first. */
    private static final class Bits {
        final byte[] b;
        int pos;

        Bits(byte[] b) {
            this.b = b;
        }

        int u(int n) {
            int v = 0;
            for (int i = 0; i < n; i++, pos++) {
                v = v << 1 | (b[pos >> 3] >> (7 - (pos & 7)) & 1);
            }
            return v;
        }

        int ue() {
            int zeros = 0;
            while (u(1) == 0) {
                zeros++;
            }
            return (1 << zeros) - 1 + u(zeros);
        }

        int se() {
            int k = ue();
            return (k & 1) == 1 ? (k + 1) / 2 : -(k / 2);
        }

        void put(int n, int v) {
            for (int i = n - 1; i >= 0; i--, pos++) {
                if ((v >> i & 1) == 1) {
                    b[pos >> 3] |= (byte) (0x80 >> (pos & 7));
                }
            }
        }

        void putUe(int v) {
            int n = 32 - Integer.numberOfLeadingZeros(v + 1);
            put(n - 1, 0);
            put(n, v + 1);
        }
    }
}
