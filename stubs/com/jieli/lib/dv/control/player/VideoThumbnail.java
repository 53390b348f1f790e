package com.jieli.lib.dv.control.player;

/**
 * STAND-IN for the Jieli DV SDK's video-thumbnail receiver (not served by any registry): empty; the
 * app only holds and releases one while a camera sends its video covers.
 */
public class VideoThumbnail {
}
