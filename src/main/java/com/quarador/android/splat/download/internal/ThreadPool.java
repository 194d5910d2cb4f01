/*
 * Runs download tasks on a bounded pool with three core threads, a 50-slot queue and at most five
 * threads. Idle extra threads end after 60 seconds.
 */
package com.quarador.android.splat.download.internal;

import android.support.annotation.NonNull;

import com.quarador.android.splat.download.c.Logger;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

final class ThreadPool {

    private final ThreadPoolExecutor executor;
    private final ArrayBlockingQueue<Runnable> workQueue;

    ThreadPool() {
        workQueue = new ArrayBlockingQueue<>(50);
        int CORE_POOL_SIZE = 3;
        int MAXIMUM_POOL_SIZE = 5;
        long KEEP_ALIVE = 60;
        // New work fills three threads, then the queue, then up to five threads. With 60 tasks
        // submitted and none finished, 3 run, 50 wait, 2 more threads start and 5 reach
        // RejectHandler, which only logs them.
        executor = new ThreadPoolExecutor(CORE_POOL_SIZE
                , MAXIMUM_POOL_SIZE
                , KEEP_ALIVE
                , TimeUnit.SECONDS
                , workQueue
                , new RejectHandler());
    }

    void shutdown() {
        executor.shutdown();
    }

    void execute(@NonNull DownloadTask task) {
        // submit wraps the task in a FutureTask, so an exception thrown from run stays in the
        // discarded Future.
        executor.submit(task);
    }

    private static class RejectHandler implements RejectedExecutionHandler {

        @Override
        public void rejectedExecution(Runnable r, ThreadPoolExecutor executor) {
            Logger.debug(this, "rejectedExecution: " + r);
        }
    }
}
