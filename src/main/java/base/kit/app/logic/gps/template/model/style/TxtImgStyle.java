/*
 * Holds a text-and-image widget's style: lists of text and image items plus a background, which
 * prepare scales from template units to layout pixels. clone gives each copy its own item objects,
 * so preparing one copy doesn't rescale the items of another.
 */
package base.kit.app.logic.gps.template.model.style;

import base.kit.app.logic.gps.template.model.item.ImageItem;
import base.kit.app.logic.gps.template.model.item.TextItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Texts and images on a background; shown only while visibilityKey's value is "show", if set.
 */
public class TxtImgStyle extends WidgetStyle {
    public String backgroundPath;
    public String backgroundColor;
    public List<TextItem> textItems = new ArrayList<>();
    public List<ImageItem> imageItems = new ArrayList<>();
    public String visibilityKey;

    /** The widget changes its items, so each copy has its own. */
    @Override
    public Object clone() {
        // super.clone copies fields shallowly, so without new lists both copies would share and
        // rescale the same items; the resolver stays shared.
        TxtImgStyle copy = (TxtImgStyle) super.clone();
        copy.textItems = new ArrayList<>();
        for (TextItem item : textItems) {
            copy.textItems.add(item.copy());
        }
        copy.imageItems = new ArrayList<>();
        for (ImageItem item : imageItems) {
            copy.imageItems.add(item.copy());
        }
        return copy;
    }

    @Override
    public void prepare() {
        // Scales the items in place, so it must run once per copy: a second call would apply the
        // scale again. With scaleX 0.5, an item at x 101 moves to Math.round(50.5) = 51.
        super.prepare();
        for (TextItem item : textItems) {
            item.x = Math.round(item.x * scaleX);
            item.y = Math.round(item.y * scaleY);
            item.width = Math.round(item.width * scaleX);
            item.height = Math.round(item.height * scaleY);
            // Font size follows the vertical scale only.
            item.fontSize *= scaleY;
        }
        for (ImageItem item : imageItems) {
            item.x = Math.round(item.x * scaleX);
            item.y = Math.round(item.y * scaleY);
            item.width = Math.round(item.width * scaleX);
            item.height = Math.round(item.height * scaleY);
        }
    }
}
