package app.core.media.player;

import java.io.IOException;

/**
 * A player that can save the picture it shows.
 */
public interface Snapshotable {
    /** Saves the current picture as an image file at url; false when there is none to save. */
    boolean saveSnapshot(String url) throws IOException;
}
