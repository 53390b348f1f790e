/*
 * Works out where a text item is drawn and how wide a string is, using the Android `Paint` font
 * metrics and per-glyph widths.
 */
package app.track.measure;

import android.graphics.Paint;

import base.kit.app.logic.gps.template.model.item.TextItem;

/**
 * 文字测量工具
 */
public class TextMeasure {

    /**
     * 根据给定的文字绘制配置，返回X,Y真正的绘制坐标
     */
    public static int[] measureTextOffsets(Paint.FontMetrics fontMetrics, TextItem item) {
        int[] offset = new int[2];
        offset[0] = item.x;
        // The baseline is set so the glyph box is centered in the item height. For example, with y
        // 100, height 60, top -40 and bottom 10, this gives 100 + 30 + (25 - 10) = 145.
        offset[1] = item.y + (int)(item.height / 2 + ((fontMetrics.bottom - fontMetrics.top) / 2.0f - fontMetrics.bottom));
        switch (item.align) {
            case LEFT:
                offset[0] = item.x;
                break;
            case RIGHT:
                // A right-aligned text ends at the item's right edge.
                offset[0] = item.x + item.width;
                break;
            // Any alignment other than LEFT or RIGHT keeps the x that was set above.
            default:
                break;
        }
        return offset;
    }

    /**
     * 根据当前的绘制字符串，测量文本绘制的宽度
     */
    public static int measureTextWidth(Paint textPaint, String content) {
        int width = 0;
        if (content != null && content.length() > 0) {
            int len = content.length();
            float[] widths = new float[len];
            textPaint.getTextWidths(content, widths);
            for (int i = 0; i < len; i++) {
                // Each glyph width is rounded up on its own, so three glyphs of 4.2 sum to 15
                // rather than 12.6. Null or empty content gives 0.
                width += (int)Math.ceil(widths[i]);
            }
        }
        return width;
    }
}
