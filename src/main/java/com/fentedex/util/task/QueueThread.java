/*
 * Runs submitted Runnables one at a time on this single thread, in the order scheduleTask queued
 * them, blocking on the unbounded queue while it is empty. The loop exits only on a non-Runnable
 * element, which scheduleTask never adds; an interrupt during take is swallowed and waiting
 * resumes.
 */
package com.fentedex.util.task;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

public class QueueThread extends Thread {

    private BlockingQueue<Object> taskQueue = new LinkedBlockingQueue<>();

    public QueueThread() {

    }

    public QueueThread(String name) {
        this();
        this.setName(name);
    }

    @Override
    public void run() {

        while (true) {
            try {
                Object obj = taskQueue.take();
                if (obj instanceof Runnable) {
                    Runnable task = (Runnable) obj;
                    task.run();
                } else {
                    break;
                }

            } catch (InterruptedException e) {
            }
        }
    }

    public void scheduleTask(Runnable task) {
        taskQueue.add(task);
    }
}
