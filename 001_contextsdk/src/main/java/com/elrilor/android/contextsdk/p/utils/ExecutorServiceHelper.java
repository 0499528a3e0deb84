package com.elrilor.android.contextsdk.p.utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class ExecutorServiceHelper {
    private static final String TAG = "ExecutorServiceHelper";
    private static final int MINIMUM_GENERAL_THREAD_COUNT = 2;
    /**
     * Four threads per core. For example, 8 cores gives 32.
     */
    private static final int MAXIMUM_GENERAL_THREAD_COUNT = Runtime.getRuntime().availableProcessors() * 4;

    private static final boolean DEBUG = false;

    private static ExecutorService sDatabaseExecutor = null;
    private static ExecutorService sGeneralExecutor = null;

    private ExecutorServiceHelper() {
    }

    /**
     * Executes a task on the single-threaded database executor, creating it if needed
     */
    public static synchronized void executeDatabase(Runnable runnable) {
        // Created on first use, and again after shutdownNow() clears it. Tasks run one at a time
        // in submission order.
        if (sDatabaseExecutor == null)
            sDatabaseExecutor = Executors.newSingleThreadExecutor();
        sDatabaseExecutor.execute(runnable);
    }

    /**
     * Executes a task on the general thread pool executor, creating it if needed
     */
    public static synchronized void executeGeneral(Runnable runnable) {
        // With an unbounded queue, extra tasks wait rather than adding threads, so at most the 2
        // core threads run.
        if (sGeneralExecutor == null)
            sGeneralExecutor = new ThreadPoolExecutor(MINIMUM_GENERAL_THREAD_COUNT, MAXIMUM_GENERAL_THREAD_COUNT,
                    1L, TimeUnit.MINUTES, new LinkedBlockingQueue<Runnable>(), new LoggedRejectedExecutionHandler());
        sGeneralExecutor.execute(runnable);
    }

    /**
     * Cancels all Runnables from either Database and General Handler and
     * Shutdown them too
     */
    public static synchronized void shutdownNow() {
        // shutdownNow interrupts running tasks and discards queued ones. Nulling lets the next
        // execute call build a fresh executor.
        if (sDatabaseExecutor != null) {
            sDatabaseExecutor.shutdownNow();
            sDatabaseExecutor = null;
        }

        if (sGeneralExecutor != null) {
            sGeneralExecutor.shutdownNow();
            sGeneralExecutor = null;
        }
    }

    private static class LoggedRejectedExecutionHandler implements RejectedExecutionHandler {
        @Override
        public void rejectedExecution(Runnable r, ThreadPoolExecutor executor) {
            // Rejection after shutdown drops the task silently.
            if (!executor.isShutdown()) {
                // Drop the oldest queued task and retry the rejected one
                Runnable oldRunnable = executor.getQueue().poll();
                executor.execute(r);
            }
        }
    }
}
