/*
 * Runs loadables on a single daemon thread and reports each end through a Callback on the looper
 * of the thread that started it, or the main looper when that thread has none. LoadTask carries
 * the shared rules. A dropped task skips its load if it has not started and never delivers its
 * callback, while the loadable's own cancel flag turns a finished load into onLoadCanceled. The
 * dispatchers in this package reuse newExecutor and LoadTask.
 */
package com.belbelix.sdk.network;

import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Runs a loadable on its own thread and hands the result back, once, on the thread that started
 * it.
 */
public class Loader {

    public interface Loadable {

        void cancelLoad();

        boolean isLoadCanceled();

        /**
         * InterruptedException is treated as a cancel, IOException as an error.
         */
        void load() throws IOException, InterruptedException;
    }

    public interface Callback {

        void onLoadCompleted(@NonNull Loadable loadable);

        void onLoadCanceled(@NonNull Loadable loadable);

        void onLoadError(@NonNull Loadable loadable, @NonNull IOException e);
    }

    @NonNull
    private final ExecutorService executor;
    /**
     * Only the latest task is kept, so release reaches only the load started last.
     */
    @Nullable
    private LoadTask task;

    public Loader(@NonNull String threadName) {
        executor = newExecutor(threadName);
    }

    public void startLoading(@NonNull Loadable loadable, @NonNull Callback callback) {
        // The task captures the calling thread's looper here, so callbacks come back on the thread
        // that calls startLoading.
        task = new LoadTask(loadable, callback);
        executor.execute(task);
    }

    /**
     * Cancels the running load, whose callback then never comes, and ends the thread.
     */
    public void release() {
        if (task != null) {
            task.drop();
        }
        // shutdownNow interrupts a running load and discards queued ones. The executor accepts no
        // new task after this, so the loader cannot be reused.
        executor.shutdownNow();
    }

    @NonNull
    static ExecutorService newExecutor(@NonNull final String threadName) {
        return Executors.newSingleThreadExecutor(new ThreadFactory() {
            @Override
            public Thread newThread(@NonNull Runnable runnable) {
                final Thread thread = new Thread(runnable, threadName);
                // Daemon, so a stuck load does not keep the process alive.
                thread.setDaemon(true);
                return thread;
            }
        });
    }

    /**
     * One load, its callback posted to the looper of the thread that made the task.
     */
    static class LoadTask implements Runnable {

        @NonNull
        final Loadable loadable;
        @NonNull
        private final Callback callback;
        @NonNull
        private final Handler handler;
        private volatile boolean dropped;

        LoadTask(@NonNull Loadable loadable, @NonNull Callback callback) {
            this.loadable = loadable;
            this.callback = callback;
            final Looper looper = Looper.myLooper();
            // A thread with no looper, such as a plain worker, gets its callbacks on the main
            // thread.
            handler = new Handler(looper != null ? looper : Looper.getMainLooper());
        }

        void drop() {
            dropped = true;
            loadable.cancelLoad();
        }

        @Override
        public void run() {
            // A task dropped while still queued never loads.
            if (dropped) {
                return;
            }
            IOException error = null;
            try {
                loadable.load();
            } catch (IOException e) {
                error = e;
            } catch (InterruptedException e) {
                // Turns the interrupt into a cancel so the post below reports onLoadCanceled.
                loadable.cancelLoad();
            }
            final IOException loadError = error;
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // Checked again on the callback thread because drop may come while the load
                    // runs or while the post waits.
                    if (dropped) {
                        return;
                    }
                    // Cancel wins over error: a canceled load that also threw reports only
                    // onLoadCanceled.
                    if (loadable.isLoadCanceled()) {
                        callback.onLoadCanceled(loadable);
                    } else if (loadError != null) {
                        callback.onLoadError(loadable, loadError);
                    } else {
                        callback.onLoadCompleted(loadable);
                    }
                }
            });
        }
    }
}
