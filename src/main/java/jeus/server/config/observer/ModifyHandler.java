package jeus.server.config.observer;

import java.util.Map;

import jeus.server.config.Observable;

/**
 * Applies the changed properties (getQueries(), relative to getQuery()) of one configuration
 * element. The map holds a Modify for each changed property, and one under Modify.THIS for the
 * element itself. ObserverFactory.getObserver turns a handler into an observer.
 */
public interface ModifyHandler {
	String getQuery();

	String[] getQueries();

	void applyChanges(Observable observable, Map<String, Modify> changes);
}
