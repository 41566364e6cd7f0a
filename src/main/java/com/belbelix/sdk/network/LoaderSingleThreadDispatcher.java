package com.belbelix.sdk.network;

import android.support.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;

/**
 * Runs queued loads one after another on one thread of its own.
 */
public class LoaderSingleThreadDispatcher {

    @NonNull
    private final ExecutorService executor;
    @NonNull
    private final List<Loader.LoadTask> tasks = new ArrayList<>();

    public LoaderSingleThreadDispatcher(@NonNull String threadName) {
        executor = Loader.newExecutor(threadName);
    }

    /**
     * Loads run in enqueue order, each after the previous one ends.
     */
    public void enqueue(@NonNull Loader.Loadable loadable, @NonNull Loader.Callback callback) {
        final Loader.LoadTask task = new Loader.LoadTask(loadable, callback);
        tasks.add(task);
        executor.execute(task);
    }

    /**
     * Stops the running load and the queued ones; none of their callbacks comes.
     */
    public void cancel() {
        // The dispatcher stays usable after this: its executor is not shut down, so later enqueues
        // still run.
        for (Loader.LoadTask task : tasks) {
            task.drop();
        }
        tasks.clear();
    }
}
