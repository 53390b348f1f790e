/*
 * Holds a message and an optional button text, color and confirm listener. Each call to show
 * builds a fresh Dialog from dialog_confirm, and dismiss closes the last one shown.
 */
package lib.sdk.core.ui.widget.dialog;

import android.app.Dialog;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.dalterex.app.R;
import com.dalterex.app.ui.activity.abs.BaseActivity;

/**
 * A question with a cancel and a confirm button; cancel closes it, confirm calls the listener.
 */
public class ConfirmDialog {
    public final String message;
    public final String tag;
    /**
     * These three are read only in show, so the setters must run before show.
     */
    private String confirmText;
    private int confirmColor;
    private View.OnClickListener onConfirm;
    private Dialog dialog;

    public ConfirmDialog(String message, String tag) {
        this.message = message;
        this.tag = tag;
    }

    public void setConfirmText(String text) {
        confirmText = text;
    }

    public void setConfirmColor(int colorRes) {
        confirmColor = colorRes;
    }

    public void setOnConfirmListener(View.OnClickListener listener) {
        onConfirm = listener;
    }

    public void show(BaseActivity activity) {
        dialog = new Dialog(activity);
        dialog.setContentView(R.layout.dialog_confirm);
        ((TextView) dialog.findViewById(R.id.dialog_message)).setText(message);
        Button confirm = dialog.findViewById(R.id.dialog_confirm);
        if (confirmText != null) {
            confirm.setText(confirmText);
        }
        if (confirmColor != 0) {
            // 0 means no color was set; any other value is a color resource id, resolved through
            // the activity.
            confirm.setTextColor(activity.getColor(confirmColor));
        }
        // The listener is attached as given, so confirming does not close the dialog unless the
        // listener calls dismiss.
        confirm.setOnClickListener(onConfirm);
        dialog.findViewById(R.id.dialog_cancel).setOnClickListener(v -> dismiss());
        dialog.show();
    }

    public void dismiss() {
        // Before any show there is no dialog, and dismiss does nothing.
        if (dialog != null) {
            dialog.dismiss();
        }
    }
}
