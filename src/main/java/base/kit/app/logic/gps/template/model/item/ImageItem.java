package base.kit.app.logic.gps.template.model.item;

/**
 * An image of a widget, at a place and size.
 */
public class ImageItem implements Cloneable {
    public String path;
    public int x, y, width, height;

    public ImageItem copy() {
        try {
            return (ImageItem) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
    }
}
