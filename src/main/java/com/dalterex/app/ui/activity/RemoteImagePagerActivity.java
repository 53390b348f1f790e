/*
 * Shows images stored on a connected camera in a swipeable full-screen pager, reusing the local
 * image pager it extends. initData copies the shared tmpDownFileList into remoteFiles and builds
 * remoteUrls in the same order. ImagePagerAdapter decodes each page on a background task from the
 * best local copy it finds, or else requests the thumbnail and shows a spinner. Thumbnail-ready
 * EventBus messages refresh the adapters, and download, delete, edit and share act on
 * currentImage, which onPageSelected keeps in step with currentIndex. EventBus is registered in
 * initData and unregistered in onDestroy.
 */
package com.dalterex.app.ui.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import lib.sdk.core.data.device.check.status.DeviceStatus;
import sdk.kit.app.core.device.impl.wifi.DeviceFlags;
import sdk.kit.common.base.util.StringUtil;
import sdk.kit.common.base.util.ThreadUtil;
import lib.sdk.core.ui.task.DeleteFileTask;
import lib.sdk.core.ui.bus.LifecycleBus;
import lib.sdk.core.ui.helper.DialogFactory;
import lib.sdk.core.ui.helper.ShareHelper;
import lib.sdk.core.ui.widget.dialog.ConfirmDialog;
import sdk.kit.common.base.util.Logger;
import lib.sdk.common.base.util.async.BackgroundTask;
import lib.sdk.common.base.toast.ToastUtil;
import app.core.media.image.BitmapUtil;

import com.dalterex.app.R;
import com.dalterex.app.core.fw.msg.AlbumEBusMsg;
import com.dalterex.app.core.modules.album.model.RemoteFile;
import com.dalterex.app.core.modules.album.model.RemoteImage;
import com.dalterex.app.core.modules.album.service.AlbumService;
import com.dalterex.app.core.modules.album.service.RemoteResService;
import com.dalterex.app.core.modules.base.DalterexSDK;
import com.dalterex.app.core.modules.camera.service.CameraService;
import com.dalterex.app.ui.widget.photoviewer.PhotoView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class RemoteImagePagerActivity extends LocalImagePagerActivity {

    /**
     * Snapshot of tmpDownFileList taken in initData; pages, thumbnails and getCount all index into
     * this list, so later changes to the shared list do not reach it.
     */
    public List<RemoteFile> remoteFiles = new ArrayList<>();

    public AlbumService albumService;
    public View waitProgressView;
    /**
     * Posted through postUpdate from loadBitmap, which the adapter calls off the main thread; it
     * can run after the activity is gone, hence the isDestroyed check, and it keeps the spinner up
     * until some big thumbnail of currentImage exists.
     */
    public Runnable updateWaitRunnable = new Runnable() {

        @Override
        public void run() {
            if (! isDestroyed()) {
                waitProgressView.setVisibility(currentImage.isSomeThumbnailBigExists() ? View.GONE : View.VISIBLE);
            }
        }
    };

    /**
     * The image under currentIndex, reassigned in onPageSelected; download, edit, share and the
     * thumbnail handler all read it.
     */
    public RemoteImage currentImage;

    public CameraService cameraService;

    /**
     * Needs the launching intent to carry extras; img_pos defaults to 0 and must index into
     * tmpDownFileList, whose entries are cast to RemoteImage. remoteUrls is filled in the same
     * order, so index i names the same file in both lists.
     */
    @Override
    public void initData() {
        EventBus.getDefault().register(this);
        currentIndex = selectedPosition = getIntent().getExtras().getInt("img_pos", 0);
        albumService = DalterexSDK.getModule(AlbumService.class);
        remoteFiles.addAll(albumService.remoteResService.tmpDownFileList);
        cameraService = DalterexSDK.getModule(CameraService.class);
        currentImage = (RemoteImage) remoteFiles.get(currentIndex);
        remoteUrls = new ArrayList<>(remoteFiles.size());
        for (RemoteFile remoteImage : remoteFiles) {
            remoteUrls.add(remoteImage.remoteUrl);
        }
    }


    /**
     * Does nothing when no image is selected or it is already downloaded; otherwise shows the
     * spinner and fetches the full image on a background task.
     */
    public void downloadCurrentImage() {
        if (currentImage == null || currentImage.isDownloaded()) {
            return;
        }
        waitProgressView.setVisibility(View.VISIBLE);
        new BackgroundTask<Object, Boolean>() {
            @Override
            public Boolean doInBackground(Object param) {
                try {
                    if (!DeviceFlags.supportsConcurrentDownload(cameraService.curConnectedDevice)) {
                        // Hold the background download queue while the full image is fetched
                        AlbumService albumModule = (AlbumService) DalterexSDK.getModule("module_album");
                        RemoteResService service = albumModule.remoteResService;
                        // On devices without concurrent download, the background queue is paused
                        // for the fetch, with 200 ms waits before and after, then resumed, even
                        // when the fetch fails.
                        service.downloadKeeper.pauseAndWait();
                        try {
                            ThreadUtil.sleep(200);
                            cameraService.deviceRouter.downloadImage(cameraService.curConnectedDevice,
                                    currentImage, null);
                            ThreadUtil.sleep(200);
                        } finally {
                            service.downloadKeeper.resume();
                        }
                    } else {
                        cameraService.deviceRouter.downloadImage(cameraService.curConnectedDevice,
                                currentImage, null);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                // The result is read back from the image rather than taken from the call, so an
                // exception caught above yields false and leads to the fallback in onPostExecute.
                return currentImage.isDownloaded();
            }

            @Override
            public void onPostExecute(Boolean result) {
                // The task can finish after the activity is destroyed, so no views are touched
                // then.
                if (RemoteImagePagerActivity.this.isDestroyed()) return;
                if (result) {
                    showMessage(R.string.dialog_save_to_local_album_des);
                    updateBottomMenu(currentImage);
                    // The pager returns POSITION_NONE, so this rebuilds the pages and the current
                    // one is decoded again from the downloaded file.
                    pagerAdapter.notifyDataSetChanged();
                    thumbnailAdapter.notifyDataSetChanged();
                } else {
                    Intent intent = new Intent(RemoteImagePagerActivity.this, FileDownloadActivity.class);
                    Bundle bundle = new Bundle();
                    // The shared list is replaced with just this image before FileDownloadActivity
                    // starts; the bundle put on the intent carries no extras, and remoteFiles
                    // keeps its own entries.
                    albumService.remoteResService.tmpDownFileList.clear();
                    albumService.remoteResService.tmpDownFileList.add(currentImage);
                    intent.putExtras(bundle);
                    RemoteImagePagerActivity.this.startActivity(intent);
                }
                waitProgressView.setVisibility(View.GONE);
            }
        }.execute();
    }

    /**
     * Finishes the activity once remoteFiles is empty; otherwise, if the list has shrunk past
     * currentIndex, it clamps the index. For example, with index 4 and the size now 4, the index
     * becomes 3.
     */
    public void onFileDeleted() {
        showMessage(R.string.comm_file_del_done);
        if (remoteFiles.size() <= 0) {
            finish();
        } else {
            if (currentIndex >=remoteFiles.size()) {
                currentIndex = remoteFiles.size() - 1;
            }
            pagerAdapter.notifyDataSetChanged();
            thumbnailAdapter.notifyDataSetChanged();
            pagerView.setCurrentItem(currentIndex);
            // Called directly so currentImage and the bottom menu follow the new list even when
            // the pager stays on the same index and fires no page-change event.
            onPageSelected(currentIndex);
        }
    }


    @Override
    public void onClick(View view) {
        super.onClick(view);
        if (view.getId() == R.id.file_download_btn_lay) {
            downloadCurrentImage();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate runs, so any use of viewMode during the superclass's creation
        // already sees this value.
        viewMode = 1;
        super.onCreate(savedInstanceState);
    }

    /**
     * LifecycleBus registration from onResume and the EventBus registration from initData are both
     * dropped here.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        LifecycleBus.getInstance().unregister(this);
        EventBus.getDefault().unregister(this);
        // Each page's tag holds its PhotoView, set in instantiateItem; bitmaps of pages still
        // attached are recycled and the views released before the pager is cleared and nulled.
        if (pagerView != null) {
            pagerView.destroyDrawingCache();
            int count = pagerView.getChildCount();
            for (int i = 0; i < count; i++) {
                View childView = pagerView.getChildAt(i);
                Object obj = childView.getTag();
                if (obj != null && obj instanceof PhotoView) {
                    PhotoView objV = (PhotoView) obj;
                    if (objV.getPhoto() != null && !objV.getPhoto().isRecycled()) {
                        objV.getPhoto().recycle();
                    }
                    objV.release();
                }
            }
            pagerView.removeAllViews();
            pagerView = null;
        }
    }
    /**
     * Delivered on the main thread, so the adapters and views can be touched directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceiveMsg(AlbumEBusMsg msg) {
        switch (msg.msgId) {
            // Thumbnail of a remote image became available
            case RemoteResService.MSG_THUMBNAIL_READY:
                // Messages without a RemoteImage parameter are ignored.
                if (msg.param == null || !(msg.param instanceof RemoteImage)) return;
                RemoteImage image = (RemoteImage) msg.param;
                Logger.d(tag, "img thumb msg come:" + image.remoteUrl);
                thumbnailAdapter.notifyDataSetChanged();
                // Matched by remoteUrl, so another object for the same file still counts as the
                // current image.
                if (currentImage.remoteUrl.equals(image.remoteUrl)) {
                    pagerAdapter.notifyDataSetChanged();
                    waitProgressView.setVisibility(currentImage.isSomeThumbnailBigExists() ? View.GONE : View.VISIBLE);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registered again on every resume; the only unregistration is in onDestroy.
        LifecycleBus.getInstance().register(this);
    }

    @Override
    public void deleteCurrentFile() {
        final ConfirmDialog dialog = DialogFactory.create(this, getString(R.string.comm_confirm_delete),
                "DO_VIDEO_DLG");
        dialog.setConfirmText(getString(R.string.comm_btn_delete));
        dialog.setConfirmColor(R.color.color_front_warn);
        dialog.setOnConfirmListener(v -> {
            dialog.dismiss();
            if (currentIndex < remoteUrls.size() && currentIndex >= 0) {
                waitProgressView.setVisibility(View.VISIBLE);
                new DeleteFileTask(RemoteImagePagerActivity.this).execute();
            } else {
                showMessage(R.string.album_con_deleted_file);
            }
        });
        dialog.show(this);
    }

    @Override
    public void editCurrentImage() {
        // updateBottomMenu shows the edit button only for downloaded images, so localFile is
        // expected to be set here.
        String imagePath = currentImage.localFile.getLocalUrl();
        Intent intentEdit = new Intent(this, ImageEditActivity.class);
        intentEdit.putExtra("key_filter_image_path", imagePath);
        startActivity(intentEdit);
    }

    @Override
    public void shareCurrentImage() {
        // Like edit, the share button is visible only after a download, when localFile holds the
        // image.
        ShareHelper.getInstance().share(this, currentImage.localFile.getLocalUrl(), ShareHelper.SHARE_TYPE_IMG);
    }

    @Override
    public PagerAdapter createPagerAdapter() {
        return new ImagePagerAdapter();
    }

    @Override
    public void setupViews() {
        super.setupViews();
        // Edit and delete are hidden for cameras that cannot manage files; updateBottomMenu
        // repeats the same check for edit, so edit stays hidden there too.
        if (!DeviceStatus.canManageFiles(cameraService.curConnectedDevice)) {
            editButton.setVisibility(View.GONE);
            deleteButton.setVisibility(View.GONE);
        }
        downloadButton.setOnClickListener(this);
    }

    @Override
    public void onPageStateChanged(int i) {

    }

    /**
     * An index past the end falls back to 0. The path is the local copy of the remote thumbnail,
     * unless that file is missing and the image is downloaded, in which case the downloaded file's
     * thumbnail is used; otherwise the remote thumbnail path is returned even if the file does not
     * exist yet.
     */
    @Override
    public String getThumbnailPath(int i) {
        if (i >= remoteFiles.size()) {
            i = 0;
        }
        RemoteFile imageFile = remoteFiles.get(i);
        String path;
        File tmp = new File((path = imageFile.getThumbnailLocalPath()));
        if (!tmp.exists() && imageFile.isDownloaded()) {
            path = imageFile.localFile.getThumbnailPath();
        } else {
            path = imageFile.getThumbnailLocalPath();
        }
        return path;
    }

    @Override
    public boolean isItemDownloaded(int i) {
        RemoteFile imageFile = remoteFiles.get(i);
        return imageFile.isDownloaded();
    }

    @Override
    public void onPageSelected(int i) {
        super.onPageSelected(i);
        currentImage = (RemoteImage) remoteFiles.get(currentIndex);
        updateBottomMenu(currentImage);
    }

    /**
     * Sets button visibility for the given image: edit needs a download and file management; share
     * and info need a download; download shows only while the image is not downloaded.
     */
    public void updateBottomMenu(RemoteImage img) {
        if (img == null) {
            return;
        }
        // The progress view is looked up on first use; this is the only place the field is
        // assigned.
        if (waitProgressView == null) {
            waitProgressView = findViewById(R.id.wait_progress);
        }
        boolean isDownloaded = img.isDownloaded();
        // The spinner hides once either the full file or a big thumbnail is on disk.
        waitProgressView.setVisibility(isDownloaded || img.isSomeThumbnailBigExists() ? View.GONE : View.VISIBLE);
        Logger.d(tag, "updateBottomMenu img:" + img.remoteUrl);
        // Edit needs the downloaded file, and a camera that can manage files (as in setupViews).
        boolean editable = isDownloaded && DeviceStatus.canManageFiles(cameraService.curConnectedDevice);
        editButton.setVisibility(editable ? View.VISIBLE : View.GONE);
        shareButton.setVisibility(isDownloaded ? View.VISIBLE : View.GONE);
        this.infoButton.setVisibility(isDownloaded ? View.VISIBLE : View.GONE);
        downloadButton.setVisibility(isDownloaded ? View.GONE : View.VISIBLE);
    }

    /**
     * Picks the best local source in order: downloaded file, big thumbnail, small thumbnail. With
     * none, it shows the spinner, asks the service to fetch this thumbnail first and returns null.
     */
    public Bitmap loadBitmap(int scale, RemoteImage image) {
        String path;
        if (image.isDownloaded()) {
            path = image.localFile.getLocalUrl();
        } else if (image.isThumbnailBigExists()) {
            path = image.getBigThumbnailLocalPath();
        } else if (image.isThumbnailExists()){
            path = image.getThumbnailLocalPath();
        } else {
            // No local copy yet: show the progress indicator and request the thumbnail first
            postUpdate(updateWaitRunnable);
            albumService.remoteResService.downloadThumbnailsPrior(image);
            path = null;
        }
        if (StringUtil.isEmpty(path)) {
            return null;
        }
        Bitmap bitmap = null;
        try {
            // The target size is the screen divided by scale; on a 1080x1920 screen with scale 1
            // the first try is 1080x1920 and the retry after an OutOfMemoryError is 540x960. A
            // second failure returns null.
            bitmap = BitmapUtil.decodeBitmap(path, displayMetrics.widthPixels / scale,
                    displayMetrics.heightPixels / scale, false);
        } catch (OutOfMemoryError er) {
            System.gc();
            // Retry at half the resolution
            try {
                bitmap = BitmapUtil.decodeBitmap(path, displayMetrics.widthPixels / (scale * 2),
                        displayMetrics.heightPixels / (scale * 2), false);
            } catch (OutOfMemoryError er2) {
            }
        }
        return bitmap;
    }

    /**
     * Each page layout carries its PhotoView as its tag, which destroyItem, onDestroy and
     * setPrimaryItem use to reach the view.
     */
    public class ImagePagerAdapter extends PagerAdapter {

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            View pageView = (View) object;
            Object obj = pageView.getTag();
            if (obj != null && obj instanceof PhotoView) {
                PhotoView objV = (PhotoView) obj;
                if (objV.getPhoto() != null && !objV.getPhoto().isRecycled()) {
                    objV.getPhoto().recycle();
                }
                objV.release();
            }
            container.removeView(pageView);
        }


        @Override
        public int getCount() {
            // getCount follows remoteFiles, so deletions show after notifyDataSetChanged.
            return remoteFiles == null ? 0 : remoteFiles.size();
        }

        @Override
        public Object instantiateItem(ViewGroup view, final int position) {
            Logger.d(tag, "instantiateItem:" + position);
            View imageLayout = LayoutInflater.from(getBaseContext()).inflate(R.layout.image_listitem_pager, view, false);
            final PhotoView imageView = imageLayout.findViewById(R.id.image);
            imageView.setMaxInitialScale(1);
            imageView.setZoomEnabled(true);

            final RemoteImage image = (RemoteImage) remoteFiles.get(position);
            // Decoding runs off the main thread and only a non-null bitmap is set; with no local
            // copy the page stays blank until a thumbnail message triggers a rebuild.
            new BackgroundTask<Object, Bitmap>() {
                @Override
                public Bitmap doInBackground(Object param) {
                    Bitmap bitmap = null;
                    try {
                        bitmap = loadBitmap(1, image);
                    } catch (OutOfMemoryError e1) {
                        System.gc();
                    }
                    return bitmap;
                }

                @Override
                public void onPostExecute(Bitmap result) {
                    if (result != null) {
                        imageView.setPhoto(result);
                    }
                }
            }.execute();
            imageLayout.setTag(imageView);
            // The page is attached at child index 0; the pager matches pages to positions through
            // isViewFromObject, not child order.
            view.addView(imageLayout, 0);
            return imageLayout;
        }

        @Override
        public void startUpdate(View container) {
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view.equals(object);
        }

        @Override
        public void finishUpdate(View container) {
        }

        @Override
        public void restoreState(Parcelable state, ClassLoader loader) {
        }

        @Override
        public Parcelable saveState() {
            return null;
        }

        @Override
        public int getItemPosition(Object object) {
            // Every page counts as changed, so each notifyDataSetChanged destroys and
            // re-instantiates all live pages and reloads their bitmaps.
            return POSITION_NONE;
        }

        /**
         * When the primary page changes, the previous page's zoom is reset before the new page is
         * recorded; a position listed in deletedPositions shows the already-deleted toast.
         */
        @Override
        public void setPrimaryItem(View container, int position, Object object) {
            if (currentPageView != null && currentPageView.getTag() != null &&
                    currentPageView.getTag() instanceof PhotoView) {
                PhotoView view = (PhotoView) currentPageView.getTag();
                view.resetScale();
            }
            currentPageView = (View) object;
            if (position < remoteFiles.size() &&
                    deletedPositions.contains(position)) {
                ToastUtil.show(R.string.album_con_deleted_file);
            }
        }
    }
}
