package com.dalterex.app.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalterex.app.R;
import com.dalterex.app.ui.activity.abs.BaseActivity;
import com.dalterex.app.ui.handler.album.AlbumListLayout;
import com.dalterex.app.ui.handler.album.remote.RemoteAlbumImageViewLayout;
import com.dalterex.app.ui.handler.album.remote.RemoteAlbumUrgentViewLayout;

/**
 * The camera's album: hosts its tabs (the urgent events, the photos), each under its title, which
 * switches to it; a tab loads its files when first shown.
 */
public class RemoteAlbumActivity extends BaseActivity {
    /** The tab shown. */
    public AlbumListLayout tab;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_remote_album);
        AlbumListLayout urgent = new RemoteAlbumUrgentViewLayout(this);
        addTab(R.id.album_tab_urgent, urgent);
        addTab(R.id.album_tab_image, new RemoteAlbumImageViewLayout(this));
        show(urgent);
    }

    private void addTab(int titleId, AlbumListLayout tab) {
        TextView title = findViewById(titleId);
        title.setText(tab.tabTitle);
        title.setOnClickListener(v -> show(tab));
        tab.setVisibility(View.GONE);
        ((ViewGroup) findViewById(R.id.album_tab_container)).addView(tab);
        tab.handleIntent(getIntent());
        tab.handleView(tab);
    }

    /** Shows the tab instead of the one shown, loading its files the first time. */
    public void show(AlbumListLayout tab) {
        if (this.tab != null) {
            this.tab.setVisibility(View.GONE);
        }
        this.tab = tab;
        tab.setVisibility(View.VISIBLE);
        if (!tab.loaded) {
            tab.loadFiles();
        }
    }
}
