package jeus.server.config.observer;

import jeus.server.config.Observable;

/**
 * Handles the elements added to and removed from a configuration list (the list at getQuery()).
 * Elements are matched by the property that getId() names; a list of plain values is matched by
 * the value itself. ObserverFactory.getObserver turns a handler into an observer.
 */
public interface ListHandler<T> {
	String getQuery();

	/**
	 * @return the property of an element that identifies it in the list
	 */
	String getId();

	void add(Observable observable, String id, T target);

	void remove(Observable observable, String id, T target);
}
