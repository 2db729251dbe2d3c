package com.fentedex.util.task;

/**
 * Static entry point. Every caller shares one TaskExecutor, created on first use.
 */
public class TaskRunner {

    private static volatile TaskExecutor executor;

    private static TaskExecutor getExecutor() {

        // Double-checked so the executor is built only once when several threads make the first
        // call together.
        if (executor == null) {
            synchronized (TaskRunner.class) {
                if (executor == null) {
                    executor = new TaskExecutor(4, 8, 2);
                }
            }
        }

        return executor;
    }

    /**
     * Runs a task on the shared executor
     *
     * @param task the task that will be scheduled
     */
    public static void run(Runnable task) {
        getExecutor().executeTask(task);
    }

    /**
     * Schedules the given task into the executor's queue
     *
     * @param task the task that will be scheduled
     */
    public static void scheduleInQueue(Runnable task) {
        getExecutor().scheduleOnQueue(task);
    }

    public static void scheduleTaskOnUiThread(long interval, Runnable task) {
        getExecutor().scheduleTaskOnUiThread(interval, task);
    }

}
