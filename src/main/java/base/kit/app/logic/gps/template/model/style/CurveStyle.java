package base.kit.app.logic.gps.template.model.style;

/**
 * A curve of the track's altitude or speed (dataType) over time.
 */
public class CurveStyle extends WidgetStyle {
    public String dataType;
    public int pointColor, lineColor, textColor;
    public float lineWidth, textSize, pointRadius;
    public int[] gradientColors;
    public String backgroundPath;
    public int chartWidth, chartHeight;
}
