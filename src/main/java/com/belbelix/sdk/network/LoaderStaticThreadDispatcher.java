/*
 * Shares one worker thread among all instances and joins loads by key. PENDING maps each key to
 * the callbacks waiting on its running load, and the wrapping callback removes that entry before
 * fanning the result out. Example: enqueue("a", L1, C1) then enqueue("a", L2, C2) before L1 ends
 * runs only L1, and C1 and C2 both get L1; L2 is never loaded.
 */
package com.belbelix.sdk.network;

import android.support.annotation.NonNull;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;

/**
 * Runs loads on one thread shared by every instance; a load enqueued under the key of one still
 * pending joins it, and its callback gets that load's result.
 */
public class LoaderStaticThreadDispatcher {

    /**
     * Created once, under the PENDING lock; thread names given to later instances are ignored.
     */
    private static ExecutorService executor;
    private static final Map<String, List<Loader.Callback>> PENDING = new HashMap<>();

    public LoaderStaticThreadDispatcher(@NonNull String threadName) {
        synchronized (PENDING) {
            if (executor == null) {
                executor = Loader.newExecutor(threadName);
            }
        }
    }

    public void enqueue(@NonNull final String key, @NonNull Loader.Loadable loadable,
            @NonNull Loader.Callback callback) {
        synchronized (PENDING) {
            // A key already pending only gains a callback, and this loadable is discarded.
            if (PENDING.containsKey(key)) {
                PENDING.get(key).add(callback);
                return;
            }
            final List<Loader.Callback> callbacks = new ArrayList<>();
            callbacks.add(callback);
            PENDING.put(key, callbacks);
        }
        // Runs outside the lock. All callbacks for the key fire on the looper of the thread that
        // made the first enqueue.
        executor.execute(new Loader.LoadTask(loadable, new Loader.Callback() {
            @Override
            public void onLoadCompleted(@NonNull Loader.Loadable loadable) {
                for (Loader.Callback each : finish(key)) {
                    each.onLoadCompleted(loadable);
                }
            }

            @Override
            public void onLoadCanceled(@NonNull Loader.Loadable loadable) {
                for (Loader.Callback each : finish(key)) {
                    each.onLoadCanceled(loadable);
                }
            }

            @Override
            public void onLoadError(@NonNull Loader.Loadable loadable, @NonNull IOException e) {
                for (Loader.Callback each : finish(key)) {
                    each.onLoadError(loadable, e);
                }
            }
        }));
    }

    @NonNull
    private static List<Loader.Callback> finish(@NonNull String key) {
        synchronized (PENDING) {
            // Removal under the lock means an enqueue arriving after this starts a new load rather
            // than joining one that has finished.
            return PENDING.remove(key);
        }
    }
}
