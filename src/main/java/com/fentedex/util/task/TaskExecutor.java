package com.fentedex.util.task;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * A thread pool for independent tasks, one QueueThread for tasks that must run in order, and the
 * main thread for delayed UI work.
 */
public class TaskExecutor {

    private final ThreadPoolExecutor pool;
    private final Handler uiHandler = new Handler(Looper.getMainLooper());
    private QueueThread queueThread;

    // Up to corePoolSize threads; idle threads end after keepAliveSeconds.
    public TaskExecutor(int corePoolSize, int maxPoolSize, int keepAliveSeconds) {
        pool = new ThreadPoolExecutor(corePoolSize, maxPoolSize, keepAliveSeconds, TimeUnit.SECONDS,
                new LinkedBlockingQueue<Runnable>());
        pool.allowCoreThreadTimeOut(true);
    }

    public void executeTask(Runnable task) {
        pool.execute(task);
    }

    public synchronized void scheduleOnQueue(Runnable task) {
        if (queueThread == null) {
            queueThread = new QueueThread("TaskQueue");
            queueThread.start();
        }
        queueThread.scheduleTask(task);
    }

    public void scheduleTaskOnUiThread(long delayMillis, Runnable task) {
        uiHandler.postDelayed(task, delayMillis);
    }
}
