/*
 * Runs submitted Runnables on background threads, two unless a count is given, each looping on
 * take from one shared queue and skipping null results; stop sets the flag and stops the queue,
 * and each thread exits when it next checks the flag.
 */
package jeus.security.util;

public class WorkerPool {

    protected final Queue queue;
    private boolean stopped = false;

    public WorkerPool() {
        this(2);
    }

    public WorkerPool(int numWorkers) {
        queue = new Queue();
        for (int i = 0; i < numWorkers; i++) {
            activate();
        }
    }

    protected void activate() {
        new Thread(
            new Runnable() {
                public void run() {
                    while (!stopped) {
                        Runnable r = (Runnable) queue.take();
                        if (r != null)
                            r.run();
                    }
                }
            })
            .start();
    }

    public void execute(Runnable r) {
        queue.put(r);
    }

    public void stop() {
        stopped = true;
        queue.stop();
    }

}
