/*
 * Runs the album screens against a Jieli camera in the harness. It covers the urgent tab with and
 * without files, and the image viewer opened from the photos tab. It also covers downloading,
 * editing, sharing and deleting the shown image. Each test connects in connect and opens screens
 * through start, so stop can tear every one down before the harness stops. Screen changes are
 * followed through the next intent the application started, and the camera's files and request log
 * are set and read directly to check what the app asked for and changed.
 */
package com.dalterex.app.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.TextView;

import com.dalterex.app.CameraHarness;
import com.dalterex.app.R;
import com.dalterex.app.core.modules.album.model.RemoteFile;
import com.dalterex.app.core.modules.album.model.RemoteImage;
import com.dalterex.app.core.modules.album.service.AlbumService;
import com.dalterex.app.core.modules.album.service.RemoteResService;
import com.dalterex.app.core.modules.base.DalterexSDK;
import com.dalterex.app.core.modules.camera.model.Device;
import com.dalterex.app.ui.activity.FileDownloadActivity;
import com.dalterex.app.ui.activity.ImageEditActivity;
import com.dalterex.app.ui.activity.RemoteAlbumActivity;
import com.dalterex.app.ui.activity.RemoteImagePagerActivity;
import com.dalterex.app.ui.activity.SettingsActivity;
import com.dalterex.app.ui.fw.provider.MyContentProvider;
import com.dalterex.app.ui.handler.album.remote.RemoteAlbumListLayout;
import com.dalterex.app.ui.handler.album.remote.RemoteAlbumUrgentViewLayout;
import com.dalterex.app.ui.widget.photoviewer.PhotoView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import standin.JieliCamera;

import static android.view.View.GONE;
import static android.view.View.VISIBLE;
import static com.dalterex.app.CameraHarness.await;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * The album jobs, from the launcher's album button against the camera stand-in as a Jieli camera.
 */
@RunWith(RobolectricTestRunner.class)
public class AlbumTest {
    private final CameraHarness h = new CameraHarness();
    /**
     * Every controller built by start, so that stop can pause, stop and destroy each of them after
     * the test.
     */
    private final List<ActivityController<?>> started = new ArrayList<>();
    private final Context ctx = RuntimeEnvironment.getApplication();
    private JieliCamera cam;
    private Device dev;
    /**
     * The album module's remote file service, fetched in connect only after startJieli has
     * connected the device.
     */
    private RemoteResService files;

    @Before
    public void connect() throws Exception {
        cam = h.camera.jieli;
        dev = h.startJieli();
        files = DalterexSDK.getModule(AlbumService.class).remoteResService;
    }

    @After
    public void stop() {
        // The screens are torn down before h.stop(), so they end while the camera connection is
        // still up.
        for (ActivityController<?> c : started) {
            c.pause().stop().destroy();
        }
        h.stop();
    }

    /**
     * setup runs the create, start and resume lifecycle; the controller is kept in started for
     * teardown.
     */
    private <T extends Activity> T start(Class<T> cls, Intent intent) {
        ActivityController<T> c = Robolectric.buildActivity(cls, intent).setup();
        started.add(c);
        return c.get();
    }

    /**
     * Robolectric records startActivity calls instead of launching them; this takes the oldest one
     * not yet read, or null when there is none.
     */
    private Intent next() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /**
     * The album is opened through the main screen's album button, so it gets the intent the app
     * built; the method returns once the first tab has loaded.
     */
    private RemoteAlbumActivity openAlbum() throws Exception {
        h.main.get().findViewById(R.id.main_album).performClick();
        RemoteAlbumActivity album = start(RemoteAlbumActivity.class, next());
        await(() -> album.tab.loaded);
        return album;
    }

    /** Three photos on the camera, in the photos tab; the second one tapped. */
    private RemoteImagePagerActivity openViewer() throws Exception {
        // The loop index makes each photo's path and time string distinct.
        for (int i = 0; i < 3; i++) {
            cam.addPhoto("DCIM/3/P" + i + ".JPG", "2026121613000" + i, 0);
        }
        RemoteAlbumActivity album = openAlbum();
        album.findViewById(R.id.album_tab_image).performClick();
        RemoteAlbumListLayout tab = (RemoteAlbumListLayout) album.tab;
        await(() -> tab.loaded);
        // By this point two cover requests are expected, one after the first tab's listing and one
        // after the photos tab's.
        assertEquals("covers asked after each listing", 2, Collections.frequency(cam.requests, "MULTI_COVER_FIGURE"));
        // Position 1 is the second photo; the id is also 1, and no row view is passed.
        tab.listView.performItemClick(null, 1, 1);
        Intent intent = next();
        assertEquals(1, intent.getIntExtra("img_pos", -1));
        return start(RemoteImagePagerActivity.class, intent);
    }

    /**
     * Clicks confirm on the most recent dialog and returns it, so the caller can still read its
     * message and state.
     */
    private static Dialog confirm() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.dialog_confirm).performClick();
        return dialog;
    }

    @Test
    public void urgentTabListsTheWarnFilesOrItsEmptyState() throws Exception {
        // With no files on the camera the tab shows the no-data text without icon or empty action,
        // and shows the urgent tip with an action that opens settings.
        RemoteAlbumUrgentViewLayout tab = (RemoteAlbumUrgentViewLayout) openAlbum().tab;
        assertEquals(VISIBLE, tab.emptyView.getVisibility());
        assertEquals(ctx.getString(R.string.title_urgent_nodata), tab.emptyTipView.getText().toString());
        assertEquals(GONE, tab.emptyIconView.getVisibility());
        assertEquals(GONE, tab.emptyActionView.getVisibility());
        assertEquals(VISIBLE, tab.urgentTipView.getVisibility());
        assertEquals(VISIBLE, tab.urgentActionView.getVisibility());
        tab.urgentActionView.performClick();
        assertEquals(SettingsActivity.class.getName(), next().getComponent().getClassName());

        // Two videos go in folder 2 and one in folder 1, and the tab is expected to list two of
        // them; row 0 carries B's time string, so the later of the two comes first.
        cam.addVideo("DCIM/2/A.MOV", "2", "20261216100000", 0, 30, 0);
        cam.addVideo("DCIM/2/B.MOV", "2", "20261216110000", 0, 30, 0);
        cam.addVideo("DCIM/1/C.MOV", "1", "20261216120000", 0, 60, 0);
        tab.loadFiles();
        await(() -> tab.getFileCount() == 2);
        assertEquals(GONE, tab.emptyView.getVisibility());
        assertEquals("F1C_20261216110000.MOV", ((TextView) tab.adapter.getView(0, null, null)).getText().toString());
        // After the device type is switched to NVT and only the empty state is redrawn, the urgent
        // action is hidden.
        dev.devType = Device.TYPE_NVT;
        tab.updateEmptyState();
        assertEquals(GONE, tab.urgentActionView.getVisibility());
    }

    @Test
    public void viewerOpensAtTheTappedImagePagesAndShowsItsThumbnail() throws Exception {
        RemoteImagePagerActivity p = openViewer();
        assertEquals(1, p.currentIndex);
        // The lists are equal but not the same object, so the viewer's removals go to its own copy
        // and not to the service's list object.
        assertEquals(files.tmpDownFileList, p.remoteFiles);
        assertNotSame(files.tmpDownFileList, p.remoteFiles);
        // nothing was local: the page shows once the big thumbnail has come (197635)
        await(() -> ((PhotoView) p.currentPageView.getTag()).getPhoto() != null);
        assertEquals(GONE, p.waitProgressView.getVisibility());
        assertTrue(p.currentImage.isThumbnailExists());
        // The strip holds one thumbnail per photo.
        assertEquals(3, p.thumbnailStrip.getChildCount());

        // Here the page change reaches the viewer before setCurrentItem returns, so
        // selectedPosition and currentImage are already updated for the asserts.
        p.pagerView.setCurrentItem(2);
        assertEquals(2, p.selectedPosition);
        assertSame(p.remoteFiles.get(2), p.currentImage);

        // A second viewer, started with the same intent after the connection flag is cleared,
        // shows neither edit nor delete.
        dev.status.isConnected = false;
        RemoteImagePagerActivity q = start(RemoteImagePagerActivity.class, p.getIntent());
        assertEquals(GONE, q.editButton.getVisibility());
        assertEquals(GONE, q.deleteButton.getVisibility());
    }

    /** Records the viewer's holds of the background queue. */
    private List<String> keeperCalls() {
        // Replaces the service's keeper with a subclass that logs each pause and resume before
        // doing the real work, so a test can check the order of the holds.
        List<String> calls = new ArrayList<>();
        files.downloadKeeper = new RemoteResService.DownloadKeeper() {
            @Override
            public void pauseAndWait() {
                calls.add("pause");
                super.pauseAndWait();
            }

            @Override
            public void resume() {
                calls.add("resume");
                super.resume();
            }
        };
        return calls;
    }

    @Test
    public void downloadHoldsTheQueueThenEditAndShareTheFile() throws Exception {
        RemoteImagePagerActivity p = openViewer();
        RemoteImage img = p.currentImage;
        // The keeper is swapped only after the big thumbnail exists, so anything called while the
        // thumbnail loads is left out of the record.
        await(img::isThumbnailBigExists);
        List<String> keeper = keeperCalls();
        // Edit stays hidden until the image is local; its turning visible marks the end of the
        // download.
        assertEquals(GONE, p.editButton.getVisibility());
        p.downloadButton.performClick();
        await(() -> p.editButton.getVisibility() == VISIBLE);
        assertEquals(ctx.getString(R.string.dialog_save_to_local_album_des), ShadowToast.getTextOfLatestToast());
        // Exactly one pause before the download and one resume after it: the viewer holds the
        // background queue only for this file.
        assertEquals(List.of("pause", "resume"), keeper);
        String local = img.localFile.getLocalUrl();

        p.editButton.performClick();
        Intent edit = next();
        // The editor is handed the local path of the downloaded file.
        assertEquals(local, edit.getStringExtra("key_filter_image_path"));
        assertNotNull(start(ImageEditActivity.class, edit).imageView.getPhoto());

        p.shareButton.performClick();
        // Share starts a chooser: the share intent sits in its EXTRA_INTENT, and the file's
        // content URI sits in that intent's EXTRA_STREAM.
        Uri uri = next().<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals(MyContentProvider.CONTENT_AUTHORITY, uri.getAuthority());
        // Reading through the content resolver must give back exactly the bytes of the local file.
        try (InputStream in = ctx.getContentResolver().openInputStream(uri)) {
            assertArrayEquals(Files.readAllBytes(new File(local).toPath()), in.readAllBytes());
        }
    }

    @Test
    public void failedDownloadHandsTheImageToTheDownloadScreen() throws Exception {
        RemoteImagePagerActivity p = openViewer();
        RemoteImage img = p.currentImage;
        await(img::isThumbnailBigExists);
        // The original's bytes are kept for later, and then both the camera original and the local
        // big thumbnail are removed so the viewer's download fails.
        File onCamera = new File(cam.root, img.remoteOrginUrl);
        byte[] content = Files.readAllBytes(onCamera.toPath());
        onCamera.delete();
        new File(img.getBigThumbnailLocalPath()).delete();
        List<String> keeper = keeperCalls();
        p.downloadButton.performClick();
        // A one-element array lets the lambda keep what it polls; next() consumes the intent, so
        // it must be stored on the first non-null read.
        Intent[] intent = new Intent[1];
        await(() -> (intent[0] = next()) != null);
        assertEquals(FileDownloadActivity.class.getName(), intent[0].getComponent().getClassName());
        assertEquals("the queue goes on after the failure", List.of("pause", "resume"), keeper);
        // The failed image is left as the only entry in tmpDownFileList for the download screen.
        assertEquals(Collections.<RemoteFile>singletonList(img), files.tmpDownFileList);

        // The original is written back before the download screen starts, so that screen's
        // download succeeds and it finishes.
        Files.write(onCamera.toPath(), content);
        FileDownloadActivity download = start(FileDownloadActivity.class, intent[0]);
        await(download::isFinishing);
        assertTrue(img.isDownloaded());
    }

    @Test
    public void deleteAsksFirstKeepsTheIndexInRangeAndFinishesWhenEmpty() throws Exception {
        RemoteImagePagerActivity p = openViewer();
        // The last of the three pages is deleted, so the index must drop from 2 to 1 once only two
        // files are left.
        p.pagerView.setCurrentItem(2);
        p.deleteButton.performClick();
        Dialog dialog = confirm();
        assertEquals(ctx.getString(R.string.comm_confirm_delete),
                ((TextView) dialog.findViewById(R.id.dialog_message)).getText().toString());
        // The confirm click closes the dialog before the deletion result arrives.
        assertFalse(dialog.isShowing());
        await(() -> p.remoteFiles.size() == 2);
        assertEquals(1, p.currentIndex);
        assertEquals(2, cam.files.size());
        assertEquals(ctx.getString(R.string.comm_file_del_done), ShadowToast.getTextOfLatestToast());
        // The remaining two are deleted, waiting after each for the list to shrink; with none left
        // the viewer finishes and the camera holds no files.
        for (int left = 1; left >= 0; left--) {
            p.deleteButton.performClick();
            confirm();
            // n copies left because the lambda needs an effectively final value.
            int n = left;
            await(() -> p.remoteFiles.size() == n);
        }
        assertTrue(p.isFinishing());
        assertEquals(0, cam.files.size());
    }
}
