package base.kit.app.logic.gps.template.model.style;

import base.kit.app.logic.gps.template.TplResolver;

/**
 * A speedometer: layoutMode 1 a half dial with a needle image, else round rings.
 */
public class SpeedStyle extends WidgetStyle {
    public int strokeWidth, layoutMode, ringWidth;
    public float speedTextSize, unitTextSize, ringStrokeWidth;
    public int arcColor, speedColor, unitColor, fillColor, ringColor;
    public String bgImagePath, needleImagePath;
    /** Takes the unit the widget shows. */
    public TplResolver unitHolder = resolver;
}
