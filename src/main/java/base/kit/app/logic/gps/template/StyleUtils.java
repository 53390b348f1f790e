package base.kit.app.logic.gps.template;

import android.graphics.Color;
import android.graphics.Typeface;
import android.text.TextPaint;

/**
 * Colours and fonts of templates.
 */
public final class StyleUtils {
    private StyleUtils() {
    }

    /** "#RRGGBB" or "#AARRGGBB". */
    public static int parseColor(String color) {
        return Color.parseColor(color);
    }

    /**
     * Sets the font family (when named) and size; a size of 0 keeps the paint's size. The sample is
     * the widest text the item will show; the given size is kept whatever its width.
     */
    public static void applyFont(TextPaint paint, String fontName, float fontSize, String sample) {
        if (fontName != null && !fontName.isEmpty()) {
            paint.setTypeface(Typeface.create(fontName, Typeface.NORMAL));
        }
        if (fontSize > 0) {
            paint.setTextSize(fontSize);
        }
    }
}
