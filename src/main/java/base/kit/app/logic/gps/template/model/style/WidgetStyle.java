package base.kit.app.logic.gps.template.model.style;

import base.kit.app.logic.gps.template.TplResolver;

/**
 * The look of one overlay widget in a template: its kind, place and size (in the template's own
 * units until prepare scales them to the layout), and what it resolves its texts and images with.
 */
public class WidgetStyle implements Cloneable {
    public String key;
    /** Which widget draws it (see WidgetFactory). */
    public String type;
    public boolean visible = true;
    /** -1 for wrap content. */
    public int width = -1, height = -1;
    public int x, y;
    public String source;
    public String resolved;
    public TplResolver resolver = new TplResolver();
    /** Layout size over template size, set by DataTpl.setSize. */
    public float scaleX = 1f, scaleY = 1f;

    @Override
    public Object clone() {
        try {
            return super.clone();
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Scales place and size to the layout. */
    public void prepare() {
        x = Math.round(x * scaleX);
        y = Math.round(y * scaleY);
        width = width < 0 ? width : Math.round(width * scaleX);
        height = height < 0 ? height : Math.round(height * scaleY);
    }

    /** A path of the template's files to a file on this device. */
    public String resolvePath(String path) {
        return resolver.resolvePath(path);
    }
}
