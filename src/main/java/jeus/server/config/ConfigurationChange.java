package jeus.server.config;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The record of one activated configuration change, for one query: whether it took effect at once
 * (ACTIVATED) or waits for a restart (PENDING), the old, new and resulting value, and the changes
 * below it. The root record of an activation has the configuration type as its query.
 */
public class ConfigurationChange implements Serializable {
	public enum ACTION {
		ADD, REMOVE, MODIFY
	}

	public enum RESULT {
		NONE, ACTIVATED, PENDING
	}

	private final String query;
	private final ACTION action;
	private RESULT result = RESULT.NONE;
	private Object oldValue;
	private Object newValue;
	private Object resultValue;
	private boolean hasPending;
	private String listenerInfos;
	private final List<ConfigurationChange> childChanges = new ArrayList<ConfigurationChange>();

	public ConfigurationChange(String query) {
		this(query, ACTION.MODIFY);
	}

	public ConfigurationChange(String query, ACTION action) {
		// "list.[id]" and "list[id]" name the same entry
		this.query = query == null ? null : query.replace(".[", "[");
		this.action = action;
	}

	public static ConfigurationChange getActivatedConfigurationChange(String query) {
		ConfigurationChange change = new ConfigurationChange(query);
		change.setActivated();
		return change;
	}

	public String getQuery() {
		return query;
	}

	public ACTION getAction() {
		return action;
	}

	/**
	 * The result set on this record; a record with none takes PENDING if a change below it is
	 * pending, else ACTIVATED.
	 */
	public RESULT getResult() {
		if (result != RESULT.NONE || childChanges.isEmpty())
			return result;
		for (ConfigurationChange child : childChanges) {
			if (child.getResult() == RESULT.PENDING)
				return RESULT.PENDING;
		}
		return RESULT.ACTIVATED;
	}

	public void setActivated() {
		result = RESULT.ACTIVATED;
	}

	public void setPending() {
		result = RESULT.PENDING;
	}

	public void setActivated(Object oldValue, Object newValue, Object resultValue) {
		setActivated();
		setValues(oldValue, newValue, resultValue);
	}

	public void setPending(Object oldValue, Object newValue, Object resultValue) {
		setPending();
		setValues(oldValue, newValue, resultValue);
	}

	public void setValues(Object oldValue, Object newValue, Object resultValue) {
		this.oldValue = oldValue;
		this.newValue = newValue;
		this.resultValue = resultValue;
	}

	public Object getOldValue() {
		return oldValue;
	}

	public Object getNewValue() {
		return newValue;
	}

	public Object getResultValue() {
		return resultValue;
	}

	public synchronized ConfigurationChange getChildChange(String query) {
		query = query == null ? null : query.replace(".[", "[");
		for (ConfigurationChange child : childChanges) {
			if (child.query.equals(query))
				return child;
		}
		return null;
	}

	public synchronized void addChildChange(ConfigurationChange change) {
		childChanges.add(change);
	}

	public List<ConfigurationChange> getChildChanges() {
		return childChanges;
	}

	public boolean hasPending() {
		return hasPending;
	}

	public void setHasPending(boolean hasPending) {
		this.hasPending = hasPending;
	}

	public String getListenerInfos() {
		return listenerInfos;
	}

	public void setListenerInfos(String listenerInfos) {
		this.listenerInfos = listenerInfos;
	}

	/** This record and those below it, one line each. */
	public String getDetails() {
		StringBuilder sb = new StringBuilder();
		appendDetails(sb, "");
		return sb.toString();
	}

	private void appendDetails(StringBuilder sb, String indent) {
		sb.append(indent).append(this).append('\n');
		for (ConfigurationChange child : childChanges)
			child.appendDetails(sb, indent + "  ");
	}

	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append('[').append(query).append("] ").append(action).append(' ').append(getResult());
		if (oldValue != null || newValue != null)
			sb.append(" : ").append(text(oldValue)).append(" -> ").append(text(newValue));
		return sb.toString();
	}

	private static String text(Object value) {
		if (value == null || !Utils.isBinding(value.getClass()))
			return String.valueOf(value);
		return value.getClass().getSimpleName();
	}
}
