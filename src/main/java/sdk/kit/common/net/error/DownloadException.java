/*
 * An IOException subtype, so IOException handlers also catch failed downloads.
 */
package sdk.kit.common.net.error;

import java.io.IOException;

/**
 * A download that failed.
 */
public class DownloadException extends IOException {
    public DownloadException(String message) {
        super(message);
    }
}
