package sdk.kit.common.net.download;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import sdk.kit.common.base.util.FileUtil;
import sdk.kit.common.net.error.DownloadException;
import sdk.kit.common.net.listener.DownloadListener;

/**
 * Downloads a file over HTTP GET; also the transport layer a Device gives for its files, which
 * takes paths ("/...") on the device's file server.
 */
public class FileDownloader {
    private final String base;

    public FileDownloader() {
        this("");
    }

    public FileDownloader(String base) {
        this.base = base;
    }

    /**
     * With resume, the data of a partial dest is kept and only the rest is asked for (when the
     * server answers the range). The listener, if any, gets the path once the file is complete.
     */
    public void download(String url, File dest, DownloadListener listener, boolean resume) throws DownloadException {
        if (url.startsWith("/")) {
            url = base + url;
        }
        long have = resume && dest.isFile() ? dest.length() : 0;
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(5000);
            conn.setReadTimeout(10000);
            if (have > 0) {
                conn.setRequestProperty("Range", "bytes=" + have + "-");
            }
            try {
                int code = conn.getResponseCode();
                if (code != HttpURLConnection.HTTP_OK && code != HttpURLConnection.HTTP_PARTIAL) {
                    throw new DownloadException(url + ": HTTP " + code);
                }
                File parent = dest.getAbsoluteFile().getParentFile();
                if (parent != null) {
                    parent.mkdirs();
                }
                try (InputStream in = conn.getInputStream();
                     OutputStream out = new FileOutputStream(dest, code == HttpURLConnection.HTTP_PARTIAL)) {
                    FileUtil.copy(in, out);
                }
            } finally {
                conn.disconnect();
            }
        } catch (DownloadException e) {
            throw e;
        } catch (IOException e) {
            throw new DownloadException(url + ": " + e);
        }
        if (listener != null) {
            listener.onFinish(dest.getAbsolutePath());
        }
    }
}
