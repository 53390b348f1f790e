package sdk.kit.common.net.listener;

/**
 * Told when a download has finished.
 */
public interface DownloadListener {
    void onFinish(String path);
}
