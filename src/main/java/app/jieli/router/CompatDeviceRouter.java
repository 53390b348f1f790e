/*
 * Builds a BaseDeviceRouter for a device with compatibility switched on. It also turns on legacy
 * mode and legacy commands for a fixed set of app modes, or for devices whose sp is FH, zhizheng
 * or LIANTE.
 */
package app.jieli.router;

import sdk.kit.app.core.device.base.BaseDeviceRouter;
import sdk.kit.common.base.util.StringUtil;

import com.dalterex.app.core.AppMode;
import com.dalterex.app.core.modules.base.DalterexSDK;
import com.dalterex.app.core.modules.camera.model.Device;

public class CompatDeviceRouter extends BaseDeviceRouter {

    public CompatDeviceRouter(Device device) {
        super(device);
        compatEnabled = true;
        // Legacy flags depend either on the global app mode or on the device's sp string; equals
        // is only tried when StringUtil reports sp as non-empty.
        if (DalterexSDK.appMode == AppMode.honourrobot
                || DalterexSDK.appMode == AppMode.peztio
                || DalterexSDK.appMode == AppMode.navycrest
                || DalterexSDK.appMode == AppMode.hpmizhi
                || DalterexSDK.appMode == AppMode.kroad
                || DalterexSDK.appMode == AppMode.helloxd
                || (!StringUtil.isEmpty(device.sp) && (device.sp.equals("FH") || device.sp.equals("zhizheng")))) {
            legacyMode = true;
            legacyCmd = true;

            // In lingjing mode legacyCmd is turned back off while legacyMode stays on.
            if (DalterexSDK.appMode == AppMode.lingjing)
                legacyCmd =false;
        }
        
        // LIANTE is matched ignoring case and sets both flags whatever the app mode, so it also
        // overrides the lingjing reset above.
        if("LIANTE".equalsIgnoreCase(device.sp)){
            legacyMode = true;
            legacyCmd = true;
        }
    }

    public static CompatDeviceRouter create(Device device) {
        return new CompatDeviceRouter(device);
    }
}
