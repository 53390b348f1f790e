/*
 * Creates the drawing widget for a style's type string, with the same choices as TplManager's
 * style classes: "curve", "gsensor", "speed" and "track" get their own widgets, and any other
 * string gets the text-and-image widget. A null type throws NullPointerException from the string
 * switch.
 */
package app.lib.gps.ui.view.widget;

import android.content.Context;

import com.dalterex.app.ui.fw.gpstpl.widget.AbsGpsWidget;
import com.dalterex.app.ui.fw.gpstpl.widget.CommCurveWidget;
import com.dalterex.app.ui.fw.gpstpl.widget.CommTxtImgWidget;
import com.dalterex.app.ui.fw.gpstpl.widget.GsensorWidget;
import com.dalterex.app.ui.fw.gpstpl.widget.SpeedWidget;
import com.dalterex.app.ui.fw.gpstpl.widget.TrackWidget;

/**
 * The widget for a style type: text, curve, gsensor, speed or track.
 */
public final class WidgetFactory {
    private WidgetFactory() {
    }

    public static AbsGpsWidget create(String type, Context context) {
        switch (type) {
            case "curve":
                return new CommCurveWidget(context);
            case "gsensor":
                return new GsensorWidget(context);
            case "speed":
                return new SpeedWidget(context);
            case "track":
                return new TrackWidget(context);
            default:
                return new CommTxtImgWidget(context);
        }
    }
}
