package lib.sdk.common.base.util.async;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Work off the main thread: doInBackground runs on a pool thread, then onPostExecute on the main
 * thread with its result (not when doInBackground throws).
 */
public abstract class BackgroundTask<P, R> {
    private static final ExecutorService POOL = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "background-task");
        t.setDaemon(true);
        return t;
    });

    public abstract R doInBackground(P param);

    public void onPostExecute(R result) {
    }

    /** Runs with a null parameter. */
    public void execute() {
        Handler main = new Handler(Looper.getMainLooper());
        POOL.execute(() -> {
            R result = doInBackground(null);
            main.post(() -> onPostExecute(result));
        });
    }
}
