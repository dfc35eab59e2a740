/*
 * Lets a caller block until a given number of threads have each reported suspension through
 * notifySuspended, or until a timeout runs out.
 */
package jeus.servlet.engine;

import java.util.Vector;

final class WebtobSuspendMonitor {
	private int threadCount = 0;

    /**
     * Adds the vector's size to the pending count and waits on this monitor until the count
     * reaches zero. A non-positive timeout waits with no limit. Returns the count still pending,
     * which is 0 when all threads reported.
     */
    int waitSuspended(Vector threads, long timeout) {
        long start = System.currentTimeMillis();
        boolean checkTime = (timeout > 0);

        synchronized (this) {
	        this.threadCount += threads.size();
	        while (threadCount > 0) {
    	        try {
        	        if (checkTime) {
            	        this.wait(timeout);
					} else {
                    	this.wait();
					}
	            } catch (InterruptedException ie) {
				}

    	        if (checkTime) {
        	        long curtime = System.currentTimeMillis();
            	    long diff = curtime - start;
	                // Elapsed time is subtracted on every wake-up. With a timeout of 1000 and a
	                // wake after 300, the next wait is at most 700.
	                timeout -= diff;
	                start = curtime;

	                if (timeout <= 0)
						break;
				}
			}
		}

		return this.threadCount;
    }

    synchronized void notifySuspended() {
    	// Each call accounts for one thread, and notify wakes the waiting caller so it can recheck
    	// the count.
    	this.threadCount--;
		this.notify();
	}
}
