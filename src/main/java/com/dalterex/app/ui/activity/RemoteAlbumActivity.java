package com.dalterex.app.ui.activity;

import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalterex.app.R;
import com.dalterex.app.ui.activity.abs.BaseActivity;
import com.dalterex.app.ui.handler.album.AlbumListLayout;
import com.dalterex.app.ui.handler.album.remote.RemoteAlbumUrgentViewLayout;

/**
 * The camera's album: hosts its tab (the urgent events) under the tab's title and loads its files.
 */
public class RemoteAlbumActivity extends BaseActivity {
    public AlbumListLayout tab;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_remote_album);
        tab = new RemoteAlbumUrgentViewLayout(this);
        ((TextView) findViewById(R.id.album_tab_title)).setText(tab.tabTitle);
        ((ViewGroup) findViewById(R.id.album_tab_container)).addView(tab);
        tab.handleIntent(getIntent());
        tab.handleView(tab);
        tab.loadFiles();
    }
}
