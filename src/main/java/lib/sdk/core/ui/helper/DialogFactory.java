package lib.sdk.core.ui.helper;

import android.content.Context;

import lib.sdk.core.ui.widget.dialog.ConfirmDialog;

/**
 * Makes the app's dialogs; the tag names the dialog's use.
 */
public final class DialogFactory {
    private DialogFactory() {
    }

    public static ConfirmDialog create(Context context, String message, String tag) {
        return new ConfirmDialog(message, tag);
    }
}
