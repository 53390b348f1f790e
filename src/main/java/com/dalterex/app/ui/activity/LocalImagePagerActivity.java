/*
 * Base activity that wires a ViewPager, a strip of thumbnails and the bottom buttons, and leaves
 * the images and the button actions to subclasses through abstract methods. onCreate runs initData
 * first so subclasses can set viewMode and currentIndex, then setupViews, then onPageSelected for
 * the first page. Every page selection writes currentIndex and selectedPosition and notifies the
 * thumbnail adapter, whose observer rebuilds the whole strip. The thumbnail count follows the
 * pager adapter's count, so both have the same length.
 */
package com.dalterex.app.ui.activity;

import android.database.DataSetObserver;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.dalterex.app.R;
import com.dalterex.app.ui.activity.abs.BaseActivity;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import app.core.media.image.BitmapUtil;
import lib.sdk.common.base.toast.ToastUtil;

/**
 * Base of the image pagers: the pages, a strip of thumbnails (tap one to go to its page) and the
 * bottom menu (download, edit, share, info, delete). Subclasses give the images and what the menu
 * does. viewMode 1 pages the camera's images, which shows the download button.
 */
public abstract class LocalImagePagerActivity extends BaseActivity implements View.OnClickListener {
    public final String tag = getClass().getSimpleName();
    /**
     * Read once in setupViews: 1 shows the download button and any other value hides it.
     */
    public int viewMode;
    /** The page shown, and the thumbnail marked as selected. */
    public int currentIndex, selectedPosition;
    public List<String> remoteUrls;
    /** Positions whose file is gone while its page stays. */
    public final Set<Integer> deletedPositions = new HashSet<>();
    public DisplayMetrics displayMetrics;
    public ViewPager pagerView;
    public PagerAdapter pagerAdapter;
    public BaseAdapter thumbnailAdapter;
    public LinearLayout thumbnailStrip;
    public View currentPageView;
    public View downloadButton, editButton, shareButton, infoButton, deleteButton;
    private final Handler uiHandler = new Handler(Looper.getMainLooper());

    public abstract void initData();

    public abstract void deleteCurrentFile();

    public abstract void editCurrentImage();

    public abstract void shareCurrentImage();

    public abstract PagerAdapter createPagerAdapter();

    public abstract void onPageStateChanged(int i);

    public abstract String getThumbnailPath(int i);

    public abstract boolean isItemDownloaded(int i);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_pager);
        displayMetrics = getResources().getDisplayMetrics();
        initData();
        setupViews();
        // Must follow setupViews, which creates thumbnailAdapter. This first notify is also what
        // builds the strip, since the strip is filled only by the observer.
        onPageSelected(currentIndex);
    }

    public void setupViews() {
        downloadButton = findViewById(R.id.file_download_btn_lay);
        editButton = findViewById(R.id.file_edit_btn_lay);
        shareButton = findViewById(R.id.file_share_btn_lay);
        infoButton = findViewById(R.id.file_info_btn_lay);
        deleteButton = findViewById(R.id.file_delete_btn_lay);
        downloadButton.setVisibility(viewMode == 1 ? View.VISIBLE : View.GONE);
        editButton.setOnClickListener(this);
        shareButton.setOnClickListener(this);
        deleteButton.setOnClickListener(this);
        pagerView = findViewById(R.id.image_pager);
        // Created before ThumbnailAdapter, whose getCount reads pagerAdapter.
        pagerAdapter = createPagerAdapter();
        pagerView.setAdapter(pagerAdapter);
        // Set before the change listener is added, so this jump is not reported through it;
        // onCreate calls onPageSelected itself instead.
        pagerView.setCurrentItem(currentIndex);
        pagerView.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                LocalImagePagerActivity.this.onPageSelected(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                onPageStateChanged(state);
            }
        });
        thumbnailStrip = findViewById(R.id.thumbnail_strip);
        thumbnailAdapter = new ThumbnailAdapter();
        thumbnailAdapter.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                // Every change discards all thumbnail views, inflates one per page again and
                // decodes each bitmap anew, so with 20 pages a single page change decodes 20
                // thumbnails.
                thumbnailStrip.removeAllViews();
                for (int i = 0; i < thumbnailAdapter.getCount(); i++) {
                    // A per-iteration copy, so each thumbnail's click moves the pager to its own
                    // page.
                    final int position = i;
                    View item = thumbnailAdapter.getView(i, null, thumbnailStrip);
                    item.setOnClickListener(v -> pagerView.setCurrentItem(position));
                    thumbnailStrip.addView(item);
                }
            }
        });
    }

    @Override
    public void onClick(View view) {
        // Only edit, share and delete get this listener in setupViews, so those three ids are the
        // cases handled.
        int id = view.getId();
        if (id == R.id.file_edit_btn_lay) {
            editCurrentImage();
        } else if (id == R.id.file_share_btn_lay) {
            shareCurrentImage();
        } else if (id == R.id.file_delete_btn_lay) {
            deleteCurrentFile();
        }
    }

    public void onPageSelected(int i) {
        currentIndex = selectedPosition = i;
        // For example, swiping to page 3 sets both fields to 3, and the rebuilt strip frames
        // thumbnail 3.
        thumbnailAdapter.notifyDataSetChanged();
    }

    public void showMessage(int resId) {
        ToastUtil.show(resId);
    }

    /** Runs on the main thread. */
    public void postUpdate(Runnable runnable) {
        // The handler is bound to the main looper, so subclasses can hand UI work to it from
        // background threads.
        uiHandler.post(runnable);
    }

    /** One thumbnail per page: the selected one framed, a downloaded one marked. */
    public class ThumbnailAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return pagerAdapter.getCount();
        }

        @Override
        public Object getItem(int position) {
            return getThumbnailPath(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            // The recycled view is ignored and a fresh item is inflated on each call, which
            // matches the strip passing null.
            View item = LayoutInflater.from(LocalImagePagerActivity.this).inflate(R.layout.image_thumbnail_item, parent, false);
            Bitmap bitmap = BitmapUtil.decodeBitmap(getThumbnailPath(position), 96, 96, false);
            // A null decode leaves the image the layout gives.
            if (bitmap != null) {
                ((ImageView) item.findViewById(R.id.thumbnail_image)).setImageBitmap(bitmap);
            }
            item.setBackgroundResource(position == selectedPosition ? R.color.thumbnail_selected : R.color.thumbnail_normal);
            item.findViewById(R.id.thumbnail_saved).setVisibility(isItemDownloaded(position) ? View.VISIBLE : View.GONE);
            return item;
        }
    }
}
