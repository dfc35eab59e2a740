/*
 * Runs every registered EventEntry on its interval from one daemon thread, the EventChecker. That
 * thread waits on sync until the entry with the smallest remaining wait is due, fires it, then
 * picks the next one. add and remove change events, currentEventEntry and currentWaitInterval
 * under the same sync monitor and notify the thread. The thread compares the entry it waited for
 * with the current one to notice such changes and restart its wait. reset closes the old thread
 * and starts a fresh one with an empty map.
 */
package jeus.jms.server.manager;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.jms.JMSException;

import jeus.jms.common.util.ThreadPool;
import jeus.jms.server.JMSServer;
import jeus.util.Logger;

/**
 * TimerManager. All timer tasks are managed through this object at JMSServer
 *
 */
public class EventManager {


	private HashMap events;

	private long currentWaitInterval;

	private EventEntry currentEventEntry;

	public static EventManager instance;

	private EventChecker checker;

	/**
	 * Monitor guarding events, currentEventEntry and currentWaitInterval; also the wait and notify
	 * channel between add or remove and the checker.
	 */
	private byte[] sync = { 1 };

	/**
	 * Read once at class load; when false, both log methods do nothing.
	 */
	static final boolean DEBUG = ThreadPool.getBooleanParamValue("jeus.jms.server.EventManager.debug", false);

	static {
		// The class initializer creates the singleton, whose constructor already starts the
		// checker thread.
		instance = new EventManager();
	}

	private EventManager() {
		events = new HashMap();
		checker = new EventChecker();
	}

	public void reset() {
		log("reset");
		// The old thread stops at its next wake-up; entries added before reset are dropped along
		// with the old map.
		if (checker != null) {
			try {
				checker.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		currentEventEntry = null;
		events = new HashMap();
		checker = new EventChecker();
	}
	public class EventChecker implements Runnable {

		public Thread thread;

		public boolean isRunning = true;

		public EventChecker() {
			thread = new Thread(this, "JMS-EventChecker");

			thread.setDaemon(true);
			thread.start();
		}

		public void close() {
			isRunning = false;

			synchronized (sync) {
				sync.notify();
			}
		}

		public void run() {

			while (true && isRunning) {
				log(new StringBuffer().append("Checker starts ").append(this).append(", sync:").append(sync).append(", events:").append(events).toString());
				synchronized (sync) {
					// Waits without a timeout while no entry exists; add's notify wakes it.
					while (events.size() == 0) {
						log(new StringBuffer().append("Checker waits for EventEntry ").append(this).append(", sync:").append(sync).append(", events:").append(events).toString());
						try {
							sync.wait();
							if (!isRunning)
								return;
						} catch (InterruptedException ex) {
						}
					}

					log(new StringBuffer().append("Checker starts to wait for ").append(currentWaitInterval).toString());
					EventEntry beforeEntry = currentEventEntry;
					try {
						log(new StringBuffer().append("Checker starts to wait2 for ").append(currentWaitInterval).append(", ").append(this).toString());
						// A zero or negative interval skips the wait, so an overdue entry, e.g.
						// one with -50 remaining, fires at once.
						if (currentWaitInterval > 0)
							sync.wait(currentWaitInterval);
						
						log(new StringBuffer().append("Checker wakes up2 with events size :").append(events.size()).append(", isRunning:").append(isRunning).append(", ").append(this).toString());

						if (!isRunning)
							return;
					} catch (InterruptedException ex) {
					} catch (Exception ex) {
						ex.printStackTrace();
					}

					// the entry was changed by add or remove while waiting
					if(beforeEntry != currentEventEntry) {
						log("Checker gets another currentEventEntry");
						continue;
					}

					if (currentEventEntry != null) {
						if (!isRunning)
							return;

						try {
							// startEvent stamps lastEventTime before doEvent, so the interval
							// counts from the start of each run; exceptions are logged so the
							// thread survives.
							currentEventEntry.startEvent();
						} catch (Exception ex) {
							JMSServer.log(new StringBuffer().append("[EventManager] Problem in executing timer event service:").append(ex.getMessage()).toString());
							ex.printStackTrace();
						}

					}

					// Recomputed from all entries after every firing, because the entry just fired
					// now has a full interval left.
					setNextEventEntry();
				}
			}
		}
	}

	public void add(EventEntry _entry) throws JMSException {
		if (_entry == null) {
			throw new JMSException("Uninitialized EventEntry added");
		}
		log(new StringBuffer().append("add entry of ").append(_entry.getName()).append(", sync:").append(sync).append(", events:").append(events).toString());

		String _name = _entry.getName();

		synchronized (sync) {
			if (events.containsKey(_name)) {
				throw new JMSException(new StringBuffer().append("EventEntry for ").append(_name).append(" is already registered").toString());
			}
			events.put(_entry.getName(), _entry);
			// added may run doEvent on the caller's thread while sync is held.
			_entry.added();

			long _waitIntervalNew = 0;
			if (currentEventEntry == null) {
				setNextEventEntry();
				sync.notify();
			} else {
				long currentTime = System.currentTimeMillis();

				_waitIntervalNew = _entry.getRemainingWaitTime(currentTime);

				// The new entry takes over only if strictly sooner; an equal remaining time keeps
				// the current target.
				if (_waitIntervalNew < currentEventEntry.getRemainingWaitTime(currentTime)) {
					currentWaitInterval = _waitIntervalNew;
					currentEventEntry = _entry;
					sync.notify();
				}
			}
		}
	}

	public void remove(String name) throws JMSException {
		synchronized (sync) {
			EventEntry _entry = (EventEntry) events.get(name);
			if (_entry == null) {
				throw new JMSException(new StringBuffer().append("EventEntry for ").append(name).append(" is not registered").toString());
			}
			events.remove(name);

			// Removing an entry that is not the current target leaves the timer untouched.
			if (currentEventEntry.getName().equals(name)) {
				// setNextEventEntry may return the same object, so set to null.
				// need to keep same object when entry is fired.
				currentEventEntry = null;
				setNextEventEntry();

				sync.notify();
			}
		}
	}

	private void setNextEventEntry() {
		if (events.size() == 0)
			return;

		EventEntry _minWaitTimeEntry = null;
		// This starting value is always overwritten by the first entry.
		long _minWaitTimeValue = 1;

		long _tpWaitTime;
		long currentTime = System.currentTimeMillis();
		Iterator iter = events.entrySet().iterator();
		while (iter.hasNext()) {
			Map.Entry item = (Map.Entry) iter.next();
			EventEntry obj = (EventEntry) item.getValue();

			if (_minWaitTimeEntry == null) {
				_minWaitTimeEntry = obj;
				_minWaitTimeValue = obj.getRemainingWaitTime(currentTime);
				continue;
			}

			_tpWaitTime = obj.getRemainingWaitTime(currentTime);
			// Ties keep whichever entry the HashMap yielded first.
			if (_tpWaitTime < _minWaitTimeValue) {
				_minWaitTimeValue = _tpWaitTime;
				_minWaitTimeEntry = obj;
			}
		}

		// Can be zero or negative for overdue entries, which the checker then fires without
		// waiting.
		currentWaitInterval = _minWaitTimeValue;
		currentEventEntry = _minWaitTimeEntry;
	}

	public static void log(String message) {
		if (DEBUG)
			JMSServer.log(new StringBuffer().append("[EventManager] ").append(message).toString());
	}

	public static void log(String message, Exception ex) {
		if (DEBUG) {
			JMSServer.log(new StringBuffer().append("[EventManager] ").append(message).toString());
			Logger.directLog(ex);
		}
	}
}
