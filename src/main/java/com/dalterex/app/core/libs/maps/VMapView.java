package com.dalterex.app.core.libs.maps;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.dalterex.app.R;
import com.dalterex.app.core.libs.maps.modle.MapType;
import com.dalterex.app.core.modules.base.DalterexSDK;

import sdk.common.app.core.libs.maps.MapAdapter;
import standin.PlainMap;

/**
 * A map view of the default map type, driven through its MapAdapter.
 */
public class VMapView extends FrameLayout {
    private final MapAdapter adapter;

    public VMapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Every map type is served by the plain map here (see stubs/).
        PlainMap map = new PlainMap(context);
        addView(map, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        adapter = map;
    }

    public MapAdapter getAdapter() {
        return adapter;
    }

    /** The setting map_type (by region: see the values folders). */
    public static MapType getDefaultMapType() {
        return MapType.valueOf(DalterexSDK.appContext.getString(R.string.map_type));
    }
}
