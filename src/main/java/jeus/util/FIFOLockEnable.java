package jeus.util;

/**
 * Checks whether a waiting thread of a FIFOLock may proceed.
 */

public interface FIFOLockEnable {
    /**
     * Asked only after a FIFOLock waiter is at the front; false sends it back to waiting until the
     * next notify.
     */
    public boolean isRunnable();
}
