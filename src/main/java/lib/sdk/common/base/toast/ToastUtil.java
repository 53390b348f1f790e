package lib.sdk.common.base.toast;

import android.widget.Toast;

import com.dalterex.app.core.modules.base.DalterexSDK;

/**
 * Short messages on screen; call on the main thread.
 */
public final class ToastUtil {
    private ToastUtil() {
    }

    public static void show(int resId) {
        Toast.makeText(DalterexSDK.appContext, resId, Toast.LENGTH_SHORT).show();
    }
}
