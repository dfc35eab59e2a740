package jeus.server.config.util;

import java.util.List;

import jeus.server.config.ConfigurationChange;
import jeus.server.config.ConfigurationChange.ACTION;
import jeus.server.config.ConfigurationChange.RESULT;
import jeus.server.config.Observable;
import jeus.server.config.Utils;
import jeus.server.config.observer.ListHandler;

/**
 * Records add and remove operations on a configuration list as change sets,
 * either as activated or as pending depending on the subclass result.
 */
public abstract class AbstractSimpleAddAndRemoveHandler<T> implements ListHandler<T> {
	protected final String query;
	protected final String subQuery;

	public AbstractSimpleAddAndRemoveHandler(String query, String subQuery, Object...args) {
		// Arguments are applied to query once, here. subQuery keeps one slot that is filled with
		// the id for each change, so a '%' in a formatted argument would be read as a format
		// directive by that later String.format.
		this.query = String.format(query, args);
		// Ensures a dot between the two parts, e.g. query "a" and subQuery "b[%s]" give "a.b[%s]".
		if (!subQuery.startsWith(".")) subQuery = "." + subQuery;
		this.subQuery = this.query + subQuery;
	}

	final public String getQuery() {
		return query;
	}

	@Override
	public void add(Observable observable, String id, T targetValue) {
		// Results other than ACTIVATED or PENDING record nothing.
		switch (doAdd(observable, id, targetValue)) {
		case ACTIVATED:
			setActivated(observable, id, targetValue, ACTION.ADD);
			break;
		case PENDING:
			setPending(observable, id, targetValue, ACTION.ADD);
			break;
		default :
			break;
		}
	}

	@Override
	public void remove(Observable observable, String id, T targetValue) {
		// As in add, any other result records nothing.
		switch (doRemove(observable, id, targetValue)) {
		case ACTIVATED:
			setActivated(observable, id, targetValue, ACTION.REMOVE);
			break;
		case PENDING:
			setPending(observable, id, targetValue, ACTION.REMOVE);
			break;
		}
	}

	/**
	 * Performs the addition
	 * @return whether the change was activated or is pending
	 */
	protected abstract RESULT doAdd(Observable observable, String id, T value);

	/**
	 * Performs the removal
	 * @return whether the change was activated or is pending
	 */
	protected abstract RESULT doRemove(Observable observable, String id, T value);

	private void setPending(Observable observable, String id, T oldValue, ACTION action) {
		ConfigurationChange rootChange = observable.getChange();
		
		// The query-level change is created once and then reused, so every id changed in one
		// change set shares one parent.
		ConfigurationChange change = rootChange.getChildChange(getQuery());
		if (change == null) {
			change = new ConfigurationChange(getQuery());
			rootChange.addChildChange(change);
		}
		
		// Each call adds a new sub change keyed by subQuery formatted with the id.
		ConfigurationChange subChange = new ConfigurationChange(String.format(subQuery, id), action);
		change.addChildChange(subChange);
		
		// A pending change is only recorded. The runtime list is edited only in setActivated.
		if (action == ACTION.ADD) {
			// new
			subChange.setPending(null, oldValue, null);
		} else if (action == ACTION.REMOVE) {
			// remove
			subChange.setPending(oldValue, null, oldValue);
		}
	}
	
	/**
	 * Adds the change set under the query's child change of root and applies the change to the runtime list.
	 * 
	 * @param observable
	 * @param id
	 * @param oldValue
	 * @param action
	 */
	private void setActivated(Observable observable, String id, T oldValue, ACTION action) {
		ConfigurationChange rootChange = observable.getChange();
		
		ConfigurationChange change = rootChange.getChildChange(getQuery());
		if (change == null) {
			change = new ConfigurationChange(getQuery());
			rootChange.addChildChange(change);
		}
		
		ConfigurationChange subChange = new ConfigurationChange(String.format(subQuery, id), action);
		change.addChildChange(subChange);
		
		@SuppressWarnings("unchecked")
		final List<T> runtimeList = (List<T>) Utils.read(observable.getRootObject(), getQuery()); // target object
		
		if (action == ACTION.ADD) {
			subChange.setActivated(null, oldValue, oldValue);
			// Repeated adds of an equal value do not duplicate the entry; a missing list is made.
			if (runtimeList == null) {
				Utils.create(observable.getRootObject(), String.format(subQuery, id), oldValue);
			} else if (!runtimeList.contains(oldValue)) {
				runtimeList.add(oldValue);
			}
		} else if (action == ACTION.REMOVE) {
			subChange.setActivated(oldValue, null, null);
			// Removes the first equal element only. An absent value leaves the list unchanged.
			if (runtimeList != null)
				runtimeList.remove(oldValue);
		}
	}
}
