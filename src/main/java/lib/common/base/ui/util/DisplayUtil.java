/*
 * Converts dp and sp to pixels using the display's density and scaled density; dp results round to
 * whole pixels, while sp results stay fractional.
 */
package lib.common.base.ui.util;

import android.content.Context;

/**
 * Screen unit conversions.
 */
public final class DisplayUtil {
    private DisplayUtil() {
    }

    public static int dp2px(Context context, float dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    public static float spToPx(Context context, float sp) {
        return sp * context.getResources().getDisplayMetrics().scaledDensity;
    }
}
