package jeus.transaction.client;

import java.util.Enumeration;
import java.util.Hashtable;

import jeus.util.Logger;

/**
 * Timer's methods.
 */
public class TMClientTimer extends Thread {

	/**
	 * Timer's checking interval. default : 1 min
	 */
	private static long resolution = 60 * 1000L;

	/**
	 * Each TimerEntry is both key and value. It does not override equals, so lookups find it by
	 * identity through rgtid.timerEntry.
	 */
	private static Hashtable activeList = new Hashtable(1000);

	private static Thread thread;

	/**
	 * Creates transaction timer using timer's resolution.
	 * 
	 * @param resolution timer's resolution(milli second)
	 */
	public TMClientTimer(long resolution) {
		super("jeus.transaction.client.TMClientTimer");
		this.resolution = resolution;
	}

	/** Executes the timer's thread. */
	public void run() {
		thread = this;
		long curr;
		while (true) {
			try {
				Thread.sleep(resolution);
			} catch (InterruptedException ex) {
			}

			curr = System.currentTimeMillis();
			Enumeration e = activeList.elements();
			RemoteGTID rgtid;
			while (e.hasMoreElements()) {
				try {
					rgtid = ((TimerEntry) e.nextElement()).rgtid;
					if (rgtid.getDeadline() < curr) {
						// A non-null result means this thread removed the entry. If unsetTimer
						// removed it first, no timeout is raised.
						if (activeList.remove(rgtid.timerEntry) != null) {
							try {
								rgtid.activeTimeout();
							} catch (Throwable ex) {
								Logger.log(6176, ex, 2);
							}
						}
					}
				} catch (Throwable t) {
					// Any failure while walking the entries ends this pass; the rest are checked
					// on the next tick.
					break;
				}
			}

            TMClient.timeout();
		}
	}

	/**
	 * Registers the transaction with the timer.
	 */
	static void setTimer(RemoteGTID rgtid) {
		TimerEntry entry = new TimerEntry(rgtid);
		// This back-reference lets unsetTimer find the entry. Registering the same RemoteGTID
		// again leaves only the newest entry reachable.
		rgtid.timerEntry = entry;
		activeList.put(entry, entry);
	}

	/**
	 * Removes the transaction from the timer.
	 */
	static void unsetTimer(RemoteGTID rgtid) {
		activeList.remove(rgtid.timerEntry);
	}

	public static class TimerEntry {
		public RemoteGTID rgtid;

		public TimerEntry(RemoteGTID rgtid) {
			this.rgtid = rgtid;
		}
	}
}
