/*
 * Counts outstanding recovery responses so one thread can wait for all of them. increase is called
 * once per expected reply, received stores the reply by GTID and decrements the count, and waiting
 * throws TMException if the count is not zero after the timeout.
 */
package jeus.transaction.collector;

import java.util.Hashtable;

import jeus.transaction.GTID;
import jeus.transaction.TMException;

public class RecoveryCollector {
	private Hashtable responses = new Hashtable();

	private int totalNum = 0;

	public synchronized void received(GTID gtid, byte response) {
		responses.put(gtid, new Byte(response));

		totalNum--;

		if (totalNum == 0) {
			notify();
		}
	}

	public synchronized void increase() {
		totalNum++;
	}

	public synchronized void waiting(long timeout) throws TMException {
		if (totalNum == 0) {
			return;
		}

		try {
			wait(timeout);
		} catch (InterruptedException ex) {
		}

		// Rechecked because wait can return on timeout or interrupt before every reply arrives.
		if (totalNum != 0) {
			throw new TMException(6050);
		}
	}

	public Hashtable getResponseList() {
		return responses;
	}

	public void clear() {
		responses.clear();
		responses = null;
	}
}
