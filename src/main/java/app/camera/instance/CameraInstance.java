package app.camera.instance;

/**
 * A camera feature, served through the topic it is named by.
 */
public class CameraInstance {
    public final String topic;

    public CameraInstance(String topic) {
        this.topic = topic;
    }
}
