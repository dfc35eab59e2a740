package jeus.server.config;

import java.io.Serializable;

/**
 * The values that two configuration trees hold at one query, when they differ.
 */
public class Diff implements Serializable {
	private final String query;
	private final Object oldValue;
	private final Object newValue;

	public Diff(String query, Object oldValue, Object newValue) {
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
		return "Diff[" + query + "]";
	}
}
