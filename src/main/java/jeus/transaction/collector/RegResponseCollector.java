package jeus.transaction.collector;

/**
 * Waits for the root coordinator's answer to the registration of a subordinate coordinator.
 */
public final class RegResponseCollector {
    private boolean received;
    private boolean registered;

    public synchronized void received(boolean isSuccessful) {
        registered = isSuccessful;
        received = true;
        notifyAll();
    }

    /**
     * Returns whether the root accepted the registration, waiting up to timeout milliseconds for
     * its answer; no answer counts as refused.
     */
    public synchronized boolean check(long timeout) {
        long deadline = System.currentTimeMillis() + timeout;
        while (!received) {
            long rest = deadline - System.currentTimeMillis();
            if (rest <= 0)
                return false;
            try {
                wait(rest);
            } catch (InterruptedException e) {
                return false;
            }
        }
        return registered;
    }
}
