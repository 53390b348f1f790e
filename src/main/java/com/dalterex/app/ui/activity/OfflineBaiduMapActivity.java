package com.dalterex.app.ui.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.dalterex.app.R;
import com.dalterex.app.core.libs.maps.modle.MapType;
import com.dalterex.app.ui.activity.abs.BaseActivity;

/**
 * The offline-map screen of the BAIDU map type. The plain map served here has no regions to
 * download, so the screen only names its map type.
 */
public class OfflineBaiduMapActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView title = new TextView(this);
        title.setText(getString(R.string.offline_map_title, MapType.BAIDU.name()));
        setContentView(title);
    }
}
