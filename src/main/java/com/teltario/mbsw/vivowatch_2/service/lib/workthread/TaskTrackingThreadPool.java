package com.teltario.mbsw.vivowatch_2.service.lib.workthread;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * A thread pool that keeps count of the tasks handed to it and not yet finished.
 */
public class TaskTrackingThreadPool extends ThreadPoolExecutor {

    private final AtomicInteger mTaskCount = new AtomicInteger();

    public TaskTrackingThreadPool(int corePoolSize, int maximumPoolSize, long keepAliveTime,
                                  TimeUnit unit, BlockingQueue<Runnable> workQueue) {
        super(corePoolSize, maximumPoolSize, keepAliveTime, unit, workQueue);
    }

    @Override
    public void execute(Runnable command) {
        mTaskCount.incrementAndGet();
        try {
            super.execute(command);
        } catch (RuntimeException e) {
            mTaskCount.decrementAndGet();
            throw e;
        }
    }

    @Override
    protected void afterExecute(Runnable r, Throwable t) {
        super.afterExecute(r, t);
        mTaskCount.decrementAndGet();
    }

    /** Tasks queued or running. */
    public int getNbrOfTasks() {
        return mTaskCount.get();
    }
}
