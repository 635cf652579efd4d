/*
 * Scheduled thread pool that reports exceptions which would otherwise stay hidden inside the
 * Future of a submitted task.
 */
package com.solmevio.launcher.core.utils;

import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledThreadPoolExecutor;

public class HandledExecutor extends ScheduledThreadPoolExecutor {

    public HandledExecutor(int poolSize) {
        super(poolSize);
    }

    @Override
    protected void afterExecute(Runnable r, Throwable t) {
        super.afterExecute(r, t);
        // Tasks given to submit or schedule arrive wrapped in a Future with t null, so their
        // failure is read back by calling get on the finished future.
        if (t == null && r instanceof Future<?>) {
            try {
                Future<?> future = (Future<?>) r;
                // isDone guards get, so it cannot block on a periodic task that is still
                // scheduled.
                if (future.isDone()) {
                    future.get();
                }
            } catch (CancellationException ce) {
                t = ce;
            } catch (ExecutionException ee) {
                // Unwraps the exception the task itself threw.
                t = ee.getCause();
            } catch (InterruptedException ie) {
                Thread.currentThread().interrupt(); // ignore/reset
            }
        }
        if (t != null) {
            PrintUtil.printStackTrace(t);
        }
    }
}
