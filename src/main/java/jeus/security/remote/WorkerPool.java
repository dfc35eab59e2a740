/*
 * Runs submitted Runnable tasks on a fixed set of threads: the constructor starts them, execute
 * puts tasks on the shared Queue, each worker takes and runs them in a loop, and stop ends those
 * loops and stops the queue.
 */
package jeus.security.remote;

/**
 * A simple thread pooling implementation
 *
 */
public class WorkerPool {

    protected final Queue queue;
    private boolean stopped = false;

    public WorkerPool() {
        this(3);
    }

    public WorkerPool(int numWorkers) {
        queue = new Queue();
        for (int i = 0; i < numWorkers; i++)
            activate();
    }

    protected void activate() {
        new Thread(new Runnable() {
            public void run() {
                while (!stopped) {
                    Runnable r = (Runnable) queue.take();
                    // A null taken from the queue is skipped, and the worker goes back to its
                    // stopped check.
                    if (r != null) {
                        try {
                            r.run();
                        } catch (RuntimeException e) {
                            // the task failed; this worker goes on with the next one
                        }
                    }
                }
            }
        }).start();
    }

    public void execute(Runnable r) {
        queue.put(r);
    }

    public void stop() {
        stopped = true;
        queue.stop();
    }

}
