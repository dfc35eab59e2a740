/*
 * Lets a thread block until a reply tagged with a numeric reference arrives. waitForReply
 * allocates the next reference, registers a one-slot holder under it and waits on that holder.
 * setObject, called by the thread that gets the reply, stores the value there and wakes the
 * waiter, and the waiter then removes the entry.
 */
package jeus.jms.common.util;

import java.util.Hashtable;

import jeus.jms.common.net.CommunicationEntry;

public class AsyncDeliveryContainer {
	private Hashtable objectTable;
	private int messageID;
	private CommunicationEntry entry;

	public AsyncDeliveryContainer() {
		objectTable = new Hashtable();
		messageID = Integer.MIN_VALUE;
	}

	public void setObject(int ref, Object obj) {
		Object[] temp;

		temp = (Object[]) objectTable.get(new Integer(ref));

		synchronized (temp) {
			temp[0] = obj;

			temp.notify();
		}
	}

	public void setCommunicationEntry(CommunicationEntry entry) {
		this.entry = entry;
	}

	public Object waitForReply(Waitable waitObject) throws InterruptedException,
			Exception {
		Object[] obj = new Object[1];
		// The holder's lock is held across beforeWait, so a reply delivered during that call
		// blocks in setObject until wait releases the lock.
		synchronized (obj) {
			Integer ref;
			synchronized (this) {
				ref = new Integer(messageID);

				if (messageID == Integer.MAX_VALUE)
					messageID = Integer.MIN_VALUE;

				messageID++;
			}

			objectTable.put(ref, obj);

			try {
				waitObject.beforeWait(ref.intValue(), entry);

				obj.wait();
			} finally {
				objectTable.remove(ref);
			}
		}

		return obj[0];
	}

	public Object waitForReply() throws InterruptedException {
		Object[] obj = new Object[1];
		synchronized (obj) {
			Integer 
			ref;
			synchronized (this) {
				ref = new Integer(messageID++);

				if (messageID == Integer.MAX_VALUE)
					messageID = Integer.MIN_VALUE;
			}

			objectTable.put(ref, obj);

			try {
				obj.wait();
			} finally {
				objectTable.remove(ref);
			}
		}

		return obj[0];
	}
}
