package base.kit.app.logic.gps.template.model.style;

/**
 * The track map with its heading arrow.
 */
public class TrackStyle extends WidgetStyle {
    public float textSize, strokeWidth;
    public int textColor, pastColor, futureColor;
    public String bgImagePath, arrowImagePath;
}
