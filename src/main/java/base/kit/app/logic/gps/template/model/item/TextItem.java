package base.kit.app.logic.gps.template.model.item;

import android.graphics.Paint;

/**
 * A text of a widget: fixed, resolved, or the presenter's value for valueKey.
 */
public class TextItem implements Cloneable {
    public int x, y, width, height;
    public Paint.Align align = Paint.Align.LEFT;
    /** -1 for the paint's own colour. */
    public int color = -1;
    public int maxLength;
    public String text;
    public String fontName;
    public float fontSize;
    public String resolveKey;
    public String valueKey;

    public TextItem copy() {
        try {
            return (TextItem) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
    }
}
