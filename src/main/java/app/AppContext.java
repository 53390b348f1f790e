package app;

import com.dalterex.app.core.modules.base.ConfigMgr;
import com.dalterex.app.core.modules.base.DalterexSDK;

/**
 * Application-wide access to the same configuration that DalterexSDK loaded.
 */
public final class AppContext {
    private static final AppContext INSTANCE = new AppContext();

    public final ConfigMgr.Config config = DalterexSDK.configMgr.config;

    private AppContext() {
    }

    public static AppContext getInstance() {
        return INSTANCE;
    }
}
