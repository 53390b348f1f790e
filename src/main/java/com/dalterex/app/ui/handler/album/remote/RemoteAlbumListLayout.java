/*
 * Shows a remote album tab as a ListView fed from files, with an adapter that draws each file's
 * name. handleView must run before loadFiles or refreshList, because both use the views it binds.
 * loadFiles asks the device router to list the camera's files on a pool thread; refreshList then
 * takes the subclass's list on the main thread and shows either the list or the empty state.
 * Scrolling to the last row swaps in the subclass's longer list. A tap opens the file in the pager
 * or the player through the shared tmpDownFileList.
 */
package com.dalterex.app.ui.handler.album.remote;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import app.jieli.router.CmdSender;

import com.dalterex.app.R;
import com.dalterex.app.core.modules.album.model.RemoteFile;
import com.dalterex.app.core.modules.album.model.RemoteImage;
import com.dalterex.app.core.modules.album.service.AlbumService;
import com.dalterex.app.core.modules.base.DalterexSDK;
import com.dalterex.app.core.modules.camera.model.Device;
import com.dalterex.app.core.modules.camera.service.CameraService;
import com.dalterex.app.ui.activity.PlaybackActivity;
import com.dalterex.app.ui.activity.RemoteImagePagerActivity;
import com.dalterex.app.ui.activity.SettingsActivity;
import com.dalterex.app.ui.handler.album.AlbumListLayout;

import java.util.ArrayList;
import java.util.List;

import lib.sdk.common.base.util.async.BackgroundTask;

/**
 * An album tab of the camera's files: a list (its first page, the rest once scrolled to its end)
 * or, when there are none, the empty state. Subclasses pick the files.
 */
public abstract class RemoteAlbumListLayout extends AlbumListLayout {
    public AlbumService albumService;
    /**
     * Replaced rather than changed in place on refresh and scroll; the adapter and open read it by
     * position.
     */
    public List<RemoteFile> files = new ArrayList<>();
    public ListView listView;
    public View emptyView, emptyIconView, emptyActionView, urgentTipView, urgentActionView;
    public TextView emptyTipView;

    public RemoteAlbumListLayout(Context context) {
        super(context);
        init();
    }

    public RemoteAlbumListLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        albumService = DalterexSDK.getModule(AlbumService.class);
        // Inflates the tab's layout into this view; the child views are bound later in handleView
        // from the root it is given.
        inflate(context, R.layout.album_remote_list, this);
    }

    public abstract List<RemoteFile> getFileList();

    public abstract List<RemoteFile> getMoreFileList();

    public abstract List<String> getAllImagesUrls();

    public abstract List<String> getAllVideoUrls();

    /** The camera's tabs take nothing from the container's intent. */
    @Override
    public void handleIntent(Intent containerIntent) {
    }

    @Override
    public void handleView(View root) {
        listView = root.findViewById(R.id.album_list);
        emptyView = root.findViewById(R.id.album_empty);
        emptyIconView = root.findViewById(R.id.album_empty_icon);
        emptyTipView = root.findViewById(R.id.album_empty_tip);
        emptyActionView = root.findViewById(R.id.album_empty_action);
        urgentTipView = root.findViewById(R.id.album_urgent_tip);
        urgentActionView = root.findViewById(R.id.album_urgent_action);
        // The empty state's action lists the camera's files again.
        emptyActionView.setOnClickListener(v -> loadFiles());
        // The urgent action opens the camera settings screen.
        urgentActionView.setOnClickListener(v -> context.startActivity(new Intent(context, SettingsActivity.class)));
        listView.setAdapter(adapter);
        listView.setOnItemClickListener((parent, view, position, id) -> open(files.get(position)));
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int state) {
            }

            @Override
            public void onScroll(AbsListView view, int first, int visible, int total) {
                // Fires when the last row is visible, and total > 0 keeps an empty list from
                // asking. With 20 rows, first 15 and 5 visible, 15 + 5 >= 20 triggers it.
                if (total > 0 && first + visible >= total) {
                    List<RemoteFile> more = getMoreFileList();
                    // Only a longer list replaces files, so repeated scroll events at the end with
                    // the same count change nothing.
                    if (more.size() > files.size()) {
                        files = more;
                        adapter.notifyDataSetChanged();
                    }
                }
            }
        });
    }

    /**
     * Lists the connected camera's files again in the background (one listing at a time: the tabs
     * share the lists), a Jieli camera being asked once for its video covers after it, then shows
     * this tab's.
     */
    @Override
    public void loadFiles() {
        new BackgroundTask<Object, Object>() {
            @Override
            public Object doInBackground(Object param) {
                CameraService camera = DalterexSDK.getModule(CameraService.class);
                Device device = camera.curConnectedDevice;
                if (device != null && camera.deviceRouter != null) {
                    // Locks on the album service the tabs share, so two tabs never list at the
                    // same time.
                    synchronized (albumService) {
                        camera.deviceRouter.handleDeviceRemoteFileList(device);
                    }
                    if (device.devType == Device.TYPE_JIELI) {
                        ((CmdSender) camera.cmdSender).requestCycleThumbnails();
                    }
                }
                return null;
            }

            @Override
            public void onPostExecute(Object result) {
                // Runs even when there was no camera or router, so the tab shows whatever lists
                // the service already holds.
                loaded = true;
                refreshList();
            }
        }.execute();
    }

    @Override
    public void refreshList() {
        files = getFileList();
        adapter.notifyDataSetChanged();
        updateEmptyState();
    }

    /** The tab has no per-file selection: all files or none. */
    @Override
    public void selectAll() {
        // Keeps a count instead of marking files: select all sets it to the current list size.
        selectedCount = files.size();
    }

    @Override
    public void clearSelection() {
        selectedCount = 0;
    }

    @Override
    public int getFileCount() {
        return files.size();
    }

    /** The list, or the empty state: its tip, icon and action, and the urgent ones on the urgent tab. */
    @Override
    public void updateEmptyState() {
        boolean empty = files.isEmpty();
        emptyView.setVisibility(empty ? VISIBLE : GONE);
        listView.setVisibility(empty ? GONE : VISIBLE);
        // The tip, icon and action are set on every update, whether the empty state is shown or
        // not.
        emptyTipView.setText(getString(R.string.album_remote_nodata));
        emptyIconView.setVisibility(VISIBLE);
        emptyActionView.setVisibility(VISIBLE);
        // The urgent tip and its settings action show only on the urgent tab.
        int urgent = currentTab == INDEX_TAB_URGENT ? VISIBLE : GONE;
        urgentTipView.setVisibility(urgent);
        urgentActionView.setVisibility(urgent);
    }

    /** An image opens the pager on the tab's images, a video the playback screen. */
    public void open(RemoteFile file) {
        // The pager and player read this shared list; it is cleared before each open, so it holds
        // only this tap's files.
        List<RemoteFile> images = albumService.remoteResService.tmpDownFileList;
        // A file that is not an image goes alone to the playback screen.
        if (!(file instanceof RemoteImage)) {
            images.clear();
            images.add(file);
            context.startActivity(new Intent(context, PlaybackActivity.class));
            return;
        }
        images.clear();
        for (RemoteFile f : files) {
            if (f instanceof RemoteImage) {
                images.add(f);
            }
        }
        // img_pos is the tapped file's index among the images only: with files [video, imgA,
        // imgB], tapping imgB gives 1.
        context.startActivity(new Intent(context, RemoteImagePagerActivity.class)
                .putExtra("img_pos", images.indexOf(file)));
    }

    public final BaseAdapter adapter = new BaseAdapter() {
        @Override
        public int getCount() {
            return files.size();
        }

        @Override
        public Object getItem(int position) {
            return files.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            if (view == null) {
                // Reuses a recycled row when there is one; each row is a plain text item showing
                // the file name.
                view = LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_1, parent, false);
            }
            ((TextView) view).setText(files.get(position).name);
            return view;
        }
    };
}
