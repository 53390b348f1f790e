package lib.sdk.core.ui.helper;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import androidx.core.content.FileProvider;

import com.dalterex.app.R;
import com.dalterex.app.ui.fw.provider.MyContentProvider;

import java.io.File;

/**
 * Shares a local file with other apps through the app's file provider.
 */
public final class ShareHelper {
    public static final int SHARE_TYPE_IMG = 1;
    private static final ShareHelper INSTANCE = new ShareHelper();

    public static ShareHelper getInstance() {
        return INSTANCE;
    }

    /** Opens the chooser of apps that take this file; they may read it through its content URI. */
    public void share(Activity activity, String path, int type) {
        Uri uri = FileProvider.getUriForFile(activity, MyContentProvider.CONTENT_AUTHORITY, new File(path));
        Intent send = new Intent(Intent.ACTION_SEND)
                .setType(type == SHARE_TYPE_IMG ? "image/*" : "*/*")
                .putExtra(Intent.EXTRA_STREAM, uri)
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        activity.startActivity(Intent.createChooser(send, activity.getString(R.string.album_share)));
    }
}
