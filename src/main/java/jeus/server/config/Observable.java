package jeus.server.config;

import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import jeus.util.logging.JeusLogger;

/**
 * The observers of one configuration root (domain.xml). While a configuration is activated it also
 * holds the runtime tree the observers edit (getRootObject) and the change record they fill in
 * (getChange).
 */
public class Observable {
	private static final JeusLogger logger = (JeusLogger) JeusLogger.getLogger("jeus.config");

	private final List<Observer> observers = new CopyOnWriteArrayList<Observer>();
	private Object rootObject;
	private ConfigurationChange change;

	public void add(Observer observer) {
		observers.add(observer);
		ObserverList.add(observer.getQuery());
	}

	/** Removes every observer of the query. */
	public void remove(String query) {
		for (Observer observer : observers) {
			if (query.equals(observer.getQuery()))
				remove(observer);
		}
	}

	public void remove(Observer observer) {
		if (observers.remove(observer))
			ObserverList.remove(observer.getQuery());
	}

	public List<Observer> getObservers() {
		return observers;
	}

	public Object getRootObject() {
		return rootObject;
	}

	public void setRootObject(Object rootObject) {
		this.rootObject = rootObject;
	}

	public ConfigurationChange getChange() {
		return change;
	}

	public void setRootChange(ConfigurationChange change) {
		this.change = change;
	}

	/**
	 * Calls each observer (in the order they were added) whose query has a difference; observers
	 * added meanwhile wait for the next activation. One that fails is logged and recorded as
	 * pending, and the others still run.
	 */
	@SuppressWarnings("unchecked")
	public void notifyObservers(Map<String, Diff> diffs) {
		for (Iterator<Observer> it = observers.iterator(); it.hasNext();) {
			Observer observer = it.next();
			Diff diff = diffs.get(observer.getQuery());
			if (diff == null)
				continue;
			try {
				observer.update(this, diff.getOldValue(), diff.getNewValue());
			} catch (RuntimeException e) {
				logger.log(java.util.logging.Level.WARNING, "failed to apply the change of " + diff.getQuery(), e);
				ConfigurationChange failed = new ConfigurationChange(diff.getQuery());
				failed.setPending(diff.getOldValue(), diff.getNewValue(), diff.getOldValue());
				if (change != null)
					change.addChildChange(failed);
			}
		}
	}
}
