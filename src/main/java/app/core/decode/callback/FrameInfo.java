package app.core.decode.callback;

/**
 * The size of the decoded pictures.
 */
public class FrameInfo {
    public int width;
    public int height;
}
