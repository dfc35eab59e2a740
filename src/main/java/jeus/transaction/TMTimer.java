package jeus.transaction;

import java.util.Vector;

import jeus.util.Logger;

/**
 * Timer's methods.
 */
public class TMTimer extends Thread {

	/**
	 * Timer's checking interval. default : 1 min
	 */
	public static long resolution = 60 * 1000L;

	/**
	 * Ticks between uncompleted-list checks. The trigger must exceed this value, so with 60 and a
	 * one-minute resolution the check runs about every 61 minutes.
	 */
	private static int checkCount = 60;

	private static Vector activeList = new Vector(1000);

	private static Vector preparedList = new Vector(1000);

	private static boolean closed = false;

	private static Thread thread;

	/**
	 * Creates a transaction timer using the specified resolution.
	 * @param resolution the timer's resolution in milliseconds
	 */
	public TMTimer(long resolution) {
		super("jeus.transaction.TMTimer");
		// This sets the static field, so the most recently constructed timer sets the interval for
		// every timer.
		this.resolution = resolution;
	}

	/**
	 * Executes the timer's thread.
	 * This method is not used directly.
	 */
	public void run() {
		thread = this;
		int uclistCheckTrigger = 0;
		long curr;
		int len;
		while (!closed) {
			try {
				// close() interrupts this sleep; the closed check below then ends the thread
				// without running another pass.
				Thread.sleep(resolution);
			} catch (InterruptedException ex) {
			}

			if (closed) {
				return;
			}

			curr = System.currentTimeMillis();
			len = activeList.size();
			TimerEntry entry;

		  first_for:
			for (int i = 0; i < len; i++) {
				try {
					entry = (TimerEntry) activeList.elementAt(i);
				} catch (ArrayIndexOutOfBoundsException ex) {
					break first_for;
				}

				// An expired active entry is removed before its timeout runs, so later ticks skip
				// it. Expired prepared entries below stay listed, and their timeout repeats each
				// tick until unsetTimer removes them.
				if (entry.getTime() < curr) {
					activeList.remove(entry);
					i--;
					len--;

					try {
						entry.getCoordinator().activeTimeout();
					} catch (Throwable ex) {
						Logger.log(6111, ex, 2);
					}
				}
			}

			len = preparedList.size();
		  second_for:
			for (int i = 0; i < len; i++) {
				try {
					entry = (TimerEntry) preparedList.elementAt(i);
				} catch (ArrayIndexOutOfBoundsException ex) {
					break second_for;
				}

				if (entry.getTime() < curr) {
					try {
						entry.getCoordinator().preparedTimeout();
					} catch (Throwable ex) {
						Logger.log(6112, ex, 2);
					}
				}
			}

			uclistCheckTrigger += 1;

			if (uclistCheckTrigger > checkCount) {
				TMServer.checkUncompletedList();
				uclistCheckTrigger = 0;
			}

			TMServer.timeout();
		}
	}

	/**
	 * Sets a <code>Coordinator</code> object's time. And the time's kind must be specified.
	 *  
	 * @param active true if the time is a transaction's active timeout.
	 *               false if it is a transaction's prepare timeout.
	 * @param entry the timer's context 
	 */
	static void setTimer(boolean active, TimerEntry entry) {
		if (active) {
			activeList.add(entry);
		} else {
			preparedList.add(entry);
		}
	}

	/**
	 * Unsets a <code>Coordinator</code> object's time.
	 * 
	 * @param active true if the time is a transaction's active timeout. false if it is a transaction's prepare timeout.
	 * @param entry the timer's context 
	 */
	static void unsetTimer(boolean active, TimerEntry entry) {
		if (active) {
			activeList.remove(entry);
		} else {
			preparedList.remove(entry);
		}
	}

	/** 
	 * Stops the transaction timer.
	 */
	static void close() {
		closed = true;
		thread.interrupt();
	}
}
