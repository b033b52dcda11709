/*
 * Calls the task's callback with its info and flag, read when run executes rather than when the
 * poster is built.
 */
package cn.m4399.operate;

/**
 * Hands the result of an {@link ApkRedirectTask} to its callback.
 */
class ResultPoster implements Runnable {
    private final ApkRedirectTask task;

    ResultPoster(ApkRedirectTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        task.callback.onResolved(task.info, task.flag);
    }
}
