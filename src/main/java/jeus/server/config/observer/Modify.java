package jeus.server.config.observer;

import java.io.Serializable;

/**
 * One changed value found between two configuration trees: the query (relative to the observed
 * element, "_this_" for the element itself) with its old and new value.
 */
public class Modify implements Serializable {
	public static final String THIS = "_this_";

	private final String query;
	private final Object oldValue;
	private final Object newValue;

	public Modify(String query, Object oldValue, Object newValue) {
		this.query = query;
		this.oldValue = oldValue;
		this.newValue = newValue;
	}

	public String getQuery() {
		return query;
	}

	public Object getOldValue() {
		return oldValue;
	}

	public Object getNewValue() {
		return newValue;
	}

	public String toString() {
		return getClass().getSimpleName() + "[" + query + " : " + oldValue + " -> " + newValue + "]";
	}
}
