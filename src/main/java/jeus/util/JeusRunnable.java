/*
 * Wraps a task so that, on a JeusThread, beginRunnable and endRunnable bracket its run, with
 * endRunnable in finally even when the task throws; on other threads it just runs the task.
 */
package jeus.util;

class JeusRunnable implements Runnable {
    private Runnable runnable;

    JeusRunnable(Runnable runnable) {
        this.runnable = runnable;
    }

    public void run() {

        Thread currentThread = Thread.currentThread();
        if(currentThread instanceof JeusThread) {
            JeusThread thread = (JeusThread)currentThread;
            thread.beginRunnable(runnable);
            try {
                runnable.run();
            } finally {
                thread.endRunnable();
            }
        } else {
            runnable.run();
        }
    }

    public Runnable getRunnable() {
        return runnable;
    }
}
