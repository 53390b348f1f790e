/*
 * Keeps one lazily created single-thread executor named task-runner, shared by all callers.
 * execute creates it when needed, and tasks run in the order they were submitted.
 */
package sdk.kit.common.base.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs named tasks one after another on a background thread.
 */
public final class TaskRunner {
    private static ExecutorService executor;

    private TaskRunner() {
    }

    public static synchronized void init() {
        if (executor == null) {
            executor = Executors.newSingleThreadExecutor(r -> new Thread(r, "task-runner"));
        }
    }

    public static synchronized void execute(NamedTask task) {
        init();
        executor.execute(task);
    }
}
