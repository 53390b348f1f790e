package base.kit.app.logic.gps.template.model.style;

/**
 * A G-sensor dot in a ring.
 */
public class GsensorStyle extends WidgetStyle {
    public int textColor, backgroundColor, ringColor, dotColor, centerColor;
    public float textSize, ringWidth, ringRadius, dotRadius, centerRadius;
}
