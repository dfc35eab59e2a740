/*
 * Base for a named periodic task: added runs doEvent at once unless skipEventAdded, and either way
 * stamps lastEventTime, from which getRemainingWaitTime gives milliseconds until the next run,
 * negative when overdue.
 */
package jeus.jms.server.manager;

public abstract class EventEntry {

	String name;

	long interval;

	private boolean skipEventAdded;

	private long lastEventTime;

	public EventEntry(String _name, long _interval, boolean _skipEventAdded) {
		this.name = _name;
		this.interval = _interval;
		this.skipEventAdded = _skipEventAdded;
	}

	public String getName() {
		return name;
	}

	void startEvent() {
		lastEventTime = System.currentTimeMillis();
		doEvent();
	}

	public abstract void doEvent();

	void added() {
		if (skipEventAdded) {
			lastEventTime = System.currentTimeMillis();
			return;
		}

		startEvent();
	}

	long getRemainingWaitTime(long _currentTime) {
		return lastEventTime + interval - _currentTime;
	}
}
