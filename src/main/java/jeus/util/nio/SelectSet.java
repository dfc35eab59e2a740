package jeus.util.nio;

/**
 * A set of sockets and pipes (SelectItems) waited on together for the events each is registered
 * for, over the native library; impl is the platform's implementation and the lock of the set.
 */
public class SelectSet {

	protected final SelectSetImpl impl;

	public SelectSet() {
		this(false);
	}

	protected SelectSet(boolean hasInterruptFd) {
		String os = System.getProperty("os.name", "").toLowerCase();
		impl = os.startsWith("windows") ? new WinSelectSetImpl(hasInterruptFd) : new SelectSetPollImpl(hasInterruptFd);
	}

	public void add(SelectItem item) {
		impl.add(item);
	}

	public void add(SelectItem[] items) {
		impl.add(items);
	}

	public void remove(SelectItem item) {
		impl.remove(item);
	}

	public void remove(SelectItem[] items) {
		impl.remove(items);
	}

	public void update(SelectItem item) {
		impl.update(item);
	}

	public int size() {
		return impl.size();
	}

	/**
	 * Waits at most timeout milliseconds (-1 without limit); the number of items with events.
	 */
	public int select(int timeout) {
		return impl.select(timeout);
	}

	public SelectItem[] getEvents() {
		return impl.getEvents();
	}

	public SelectItem[] getEvents(short events) {
		return impl.getEvents(events);
	}

	public SelectItem[] getAll() {
		return impl.getAll();
	}
}
