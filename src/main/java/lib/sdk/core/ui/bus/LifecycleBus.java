package lib.sdk.core.ui.bus;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * The screens that are alive: a screen registers when it comes to the front (again and again,
 * which keeps one entry) and unregisters when it is destroyed.
 */
public final class LifecycleBus {
    private static final LifecycleBus INSTANCE = new LifecycleBus();
    private final Set<Object> members = new CopyOnWriteArraySet<>();

    public static LifecycleBus getInstance() {
        return INSTANCE;
    }

    public void register(Object member) {
        members.add(member);
    }

    public void unregister(Object member) {
        members.remove(member);
    }
}
