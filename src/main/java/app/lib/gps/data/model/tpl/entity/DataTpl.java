package app.lib.gps.data.model.tpl.entity;

import base.kit.app.logic.gps.template.model.style.WidgetStyle;

import java.util.ArrayList;
import java.util.List;

/**
 * An overlay template: its widgets, placed in the template's own size.
 */
public class DataTpl {
    public String name;
    public int width, height;
    public List<WidgetStyle> widgets = new ArrayList<>();

    /** The size the template is shown at: each widget's scale to it. */
    public void setSize(int width, int height) {
        for (WidgetStyle style : widgets) {
            style.scaleX = (float) width / this.width;
            style.scaleY = (float) height / this.height;
        }
    }
}
