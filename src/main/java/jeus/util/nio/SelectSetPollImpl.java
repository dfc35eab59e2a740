/*
 * Keeps the select items in a vector and rebuilds an array snapshot of it after each add or
 * remove. select clears each item's revents and passes descriptors and wanted events to a native
 * poll. It then writes the returned revents back to the items, which getEvents filters. Membership
 * changes are synchronized; the poll runs outside the lock.
 */
package jeus.util.nio;

import java.util.Vector;

/**
 * The select set of the platforms with poll, over the native library: the items are kept in vec,
 * and itemarr is their array as given to the native call.
 */
class SelectSetPollImpl extends SelectSetImpl {

	protected Vector vec = new Vector();
	protected SelectItem[] itemarr;
	protected final boolean hasInterruptFd;

	private native int doPoll(int[] fds, short[] events, short[] revents, int nfds, int timeout);

	SelectSetPollImpl() {
		this(false);
	}

	SelectSetPollImpl(boolean hasInterruptFd) {
		this.hasInterruptFd = hasInterruptFd;
	}

	synchronized void add(SelectItem item) {
		vec.addElement(item);
		update();
	}

	synchronized void add(SelectItem[] items) {
		for (int i = 0; i < items.length; i++)
			vec.addElement(items[i]);
		update();
	}

	synchronized void remove(SelectItem item) {
		vec.removeElement(item);
		update();
	}

	synchronized void remove(SelectItem[] items) {
		for (int i = 0; i < items.length; i++)
			vec.removeElement(items[i]);
		update();
	}

	synchronized void remove(int index) {
		vec.removeElementAt(index);
		update();
	}

	/**
	 * An empty vector gives null, so doProperSelect returns 0 at once without polling.
	 */
	synchronized void update() {
		itemarr = vec.isEmpty() ? null : (SelectItem[]) vec.toArray(new SelectItem[vec.size()]);
	}

	/**
	 * The snapshot holds item references, so a changed events mask is read at the next poll in any
	 * case.
	 */
	synchronized void update(SelectItem item) {
		update();
	}

	synchronized int size() {
		return vec.size();
	}

	synchronized int numActive() {
		int n = 0;
		for (int i = 0; i < vec.size(); i++) {
			if (((SelectItem) vec.elementAt(i)).events != 0)
				n++;
		}
		return n;
	}

	synchronized SelectItem elementAt(int index) {
		return (SelectItem) vec.elementAt(index);
	}

	/**
	 * Waits at most timeout milliseconds (-1 without limit) for events; returns how many items
	 * have some, each with its revents set.
	 */
	int select(int timeout) {
		SelectItem[] items;
		// Clearing first keeps an item from reporting the events of an earlier poll.
		synchronized (this) {
			items = itemarr;
			if (items != null) {
				for (int i = 0; i < items.length; i++)
					items[i].revents = 0;
			}
		}
		return doProperSelect(timeout);
	}

	int doProperSelect(int timeout) {
		SelectItem[] items = itemarr;
		if (items == null)
			return 0;
		// These are parallel arrays indexed like items; item 2's descriptor, wanted events and
		// result all sit at index 2.
		int[] fds = new int[items.length];
		short[] events = new short[items.length];
		short[] revents = new short[items.length];
		for (int i = 0; i < items.length; i++) {
			fds[i] = items[i].getFD().fd;
			events[i] = items[i].events;
		}
		// Every item gets its revents back, zero for those without events; n is the native poll's
		// count.
		int n = doPoll(fds, events, revents, items.length, timeout);
		for (int i = 0; i < items.length; i++)
			items[i].revents = revents[i];
		return n;
	}

	synchronized SelectItem[] getEvents(short events) {
		Vector result = new Vector();
		for (int i = 0; i < vec.size(); i++) {
			SelectItem item = (SelectItem) vec.elementAt(i);
			if ((item.revents & events) != 0)
				result.addElement(item);
		}
		// Returns null, not an empty array, when no item's revents share a bit with the mask.
		return result.isEmpty() ? null : (SelectItem[]) result.toArray(new SelectItem[result.size()]);
	}

	synchronized SelectItem[] getEvents() {
		Vector result = new Vector();
		for (int i = 0; i < vec.size(); i++) {
			SelectItem item = (SelectItem) vec.elementAt(i);
			if (item.revents != 0)
				result.addElement(item);
		}
		return result.isEmpty() ? null : (SelectItem[]) result.toArray(new SelectItem[result.size()]);
	}

	synchronized SelectItem[] getAll() {
		return itemarr;
	}
}
