/*
 * Builds WorkerService objects that run Runnables on a ScheduledExecutorService, either one the
 * caller passes in or a new single-thread one owned by the service. Each service can run work
 * right away or after a delay in milliseconds, with or without a Result. The Result variants wrap
 * the executor's Future, and their get() blocks until the task ends. It then turns the outcome
 * into a Boolean that is TRUE only when the task finished normally.
 */
package com.lge.ia.util;

import android.util.Log;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class WorkerServiceHelper {
    private static final String TAG = WorkerServiceHelper.class.getSimpleName();

    /**
     * Wraps the given executor, which stays owned by the caller and may be shared with other code.
     * After the caller shuts it down, later doWork calls throw RejectedExecutionException. A null
     * executor is logged and yields null instead of a service, so callers must check the result.
     */
    public static WorkerService newWorkerService(final ScheduledExecutorService es) {

        final ScheduledExecutorService executor = es;
        if (executor == null) {
            Log.e(TAG, "Executor is null. Can't create a WorkerService!!");
            return null;
        }

        return new WorkerService() {
            @Override
            public void doWork(Runnable r) {
                // The Future is dropped here, so an exception thrown by r is captured in it and
                // never surfaces to the caller.
                executor.submit(r);
            }

            @Override
            public void doWork(Runnable r, long delayMills) {
                // Runs r once after delayMills milliseconds; a zero or negative delay runs it as
                // soon as an executor thread is free.
                executor.schedule(r, delayMills, TimeUnit.MILLISECONDS);
            }

            @Override
            public Result doWorkWithResult(Runnable r) {
                // A Future from submitting a Runnable yields null from get() when the task
                // completes normally, which the override below reports as TRUE.
                return new Result(executor.submit(r)) {
                    @Override
                    public Boolean get() {
                        try {
                            // Blocks the calling thread until the task ends; a non-null value is
                            // reported as FALSE. A cancelled task makes get() throw
                            // CancellationException, which is unchecked and leaves this method
                            // uncaught.
                            if (future.get() != null)
                                return Boolean.FALSE;
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                            // get() clears the thread's interrupt flag when it throws; setting it
                            // again lets code further up the calling thread still see the
                            // interruption.
                            Thread.currentThread().interrupt();
                            return Boolean.FALSE;
                        } catch (ExecutionException e) {
                            // The task itself threw: the cause is printed and reported as FALSE
                            // rather than rethrown.
                            e.printStackTrace();
                            return Boolean.FALSE;
                        }
                        return Boolean.TRUE;
                    }
                };
            }

            @Override
            public Result doWorkWithResult(Runnable r, long delayMills) {
                // Same Boolean mapping as the immediate variant, but a call to get() also waits
                // out the delay before the task starts.
                return new Result(executor.schedule(r, delayMills, TimeUnit.MILLISECONDS)) {
                    @Override
                    public Boolean get() {
                        try {
                            if (future.get() != null)
                                return Boolean.FALSE;
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                            Thread.currentThread().interrupt();
                            return Boolean.FALSE;
                        } catch (ExecutionException e) {
                            e.printStackTrace();
                            return Boolean.FALSE;
                        }
                        return Boolean.TRUE;
                    }
                };
            }
        };

    }

    /**
     * Each call creates a separate single-thread executor held only by the returned service. Tasks
     * given to one service therefore run one at a time, immediate ones in submission order and
     * delayed ones by due time.
     */
    public static WorkerService newWorkerService() {

        return new WorkerService() {
            // The service's only state: every doWork and doWorkWithResult call on this instance
            // shares this one thread.
            private ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor();

            @Override
            public void doWork(Runnable r) {
                executor.submit(r);
            }

            @Override
            public void doWork(Runnable r, long delayMills) {
                executor.schedule(r, delayMills, TimeUnit.MILLISECONDS);
            }

            @Override
            public Result doWorkWithResult(Runnable r) {
                // Same mapping as the caller-executor variant: TRUE only when the Runnable
                // completed without throwing.
                return new Result(executor.submit(r)) {
                    @Override
                    public Boolean get() {
                        try {
                            if (future.get() != null)
                                return Boolean.FALSE;
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                            Thread.currentThread().interrupt();
                            return Boolean.FALSE;
                        } catch (ExecutionException e) {
                            e.printStackTrace();
                            return Boolean.FALSE;
                        }
                        return Boolean.TRUE;
                    }
                };
            }

            @Override
            public Result doWorkWithResult(Runnable r, long delayMills) {
                return new Result(executor.schedule(r, delayMills, TimeUnit.MILLISECONDS)) {
                    @Override
                    public Boolean get() {
                        try {
                            if (future.get() != null)
                                return Boolean.FALSE;
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                            Thread.currentThread().interrupt();
                            return Boolean.FALSE;
                        } catch (ExecutionException e) {
                            e.printStackTrace();
                            return Boolean.FALSE;
                        }
                        return Boolean.TRUE;
                    }
                };
            }
        };
    }
}
