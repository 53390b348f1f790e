package app.lib.gps.data.model.tpl.entity;

/**
 * Shows or hides the widget of a key.
 */
public class WidgetVisibility {
    public String key;
    public boolean visible;

    public WidgetVisibility(String key, boolean visible) {
        this.key = key;
        this.visible = visible;
    }
}
