package sdk.common.libs.config;

/**
 * Settings of the live view's players and decoders.
 */
public final class DecoderConfig {
    /** 1 while the IJK player works; its error sets 0, and live view then decodes in software. */
    public static int isSupportCurPlayer = 1;
    /** Logs every decoding step. */
    public static boolean IS_SHOW_DECODER_LOG = false;

    private DecoderConfig() {
    }
}
