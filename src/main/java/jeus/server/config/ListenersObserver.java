/*
 * Splits a change of one server's listeners element in two. When the listener lists differ, each
 * registered observer gets the old and new lists, either of which is null when that listeners
 * element is null. When the base value differs, a pending child record is added under the root
 * change, with the old base as its result. The observers are held in a copy-on-write list, so a
 * registration during a notification does not disturb the loop.
 */
package jeus.server.config;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import jeus.server.config.util.QueryFactory;
import jeus.xml.binding.jeusDD.ListenerType;
import jeus.xml.binding.jeusDD.ListenersType;

/**
 * Observes the listeners element of one server and hands the change of its listener list to the
 * registered observers. A change of the base listener waits for a restart.
 */
public class ListenersObserver implements Observer<ListenersType> {
	private final String serverName;
	private final List<Observer<List<ListenerType>>> observers = new CopyOnWriteArrayList<Observer<List<ListenerType>>>();

	public ListenersObserver(String serverName) {
		this.serverName = serverName;
	}

	public void register(Observer<List<ListenerType>> observer) {
		observers.add(observer);
	}

	public String getQuery() {
		return QueryFactory.getListeners(serverName);
	}

	public void update(Observable observable, ListenersType oldValue, ListenersType newValue) {
		List<ListenerType> oldList = oldValue == null ? null : oldValue.getListener();
		List<ListenerType> newList = newValue == null ? null : newValue.getListener();
		// Observers are not called when the lists are equal, so a change that touches only base
		// never reaches them.
		if (!Utils.equals(oldList, newList)) {
			for (Observer<List<ListenerType>> observer : observers)
				observer.update(observable, oldList, newList);
		}
		String oldBase = oldValue == null ? null : oldValue.getBase();
		String newBase = newValue == null ? null : newValue.getBase();
		if (!Utils.equals(oldBase, newBase)) {
			ConfigurationChange change = new ConfigurationChange(Utils.join(getQuery(), "base"));
			change.setPending(oldBase, newBase, oldBase);
			observable.getChange().addChildChange(change);
		}
	}

	public boolean equals(Object o) {
		return o instanceof ListenersObserver && ((ListenersObserver) o).serverName.equals(serverName);
	}

	public int hashCode() {
		return getQuery().hashCode();
	}
}
