// Stand-in for the maker's patched JSAP (com.martiansoftware.jsap, no registry serves it): the values of a parsed command line by parameter id, with the arguments left over.
package com.martiansoftware.jsap;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class JSAPResult {
	private final Map<String, List<Object>> values = new HashMap<String, List<Object>>();

	private final Map<String, Object> defaults = new HashMap<String, Object>();

	private final Set<String> specified = new HashSet<String>();

	private final Set<String> switches = new HashSet<String>();

	private final List<String> errors = new ArrayList<String>();

	private String[] remainings = new String[0];

	void setDefault(String id, Object value) {
		defaults.put(id, value);
		List<Object> list = new ArrayList<Object>();
		list.add(value);
		values.put(id, list);
	}

	void markSwitch(String id) {
		switches.add(id);
	}

	void markSpecified(String id) {
		if (specified.add(id))
			values.remove(id);
	}

	void addValue(String id, Object value) {
		if (specified.add(id))
			values.remove(id);
		List<Object> list = values.get(id);
		if (list == null) {
			list = new ArrayList<Object>();
			values.put(id, list);
		}
		list.add(value);
	}

	void addError(String message) {
		errors.add(message);
	}

	void setRemainings(String[] rest) {
		remainings = rest;
	}

	public boolean success() {
		return errors.isEmpty();
	}

	public Iterator getErrorMessageIterator() {
		return errors.iterator();
	}

	/**
	 * True if the parameter was given on the command line (or set).
	 */
	public boolean userSpecified(String id) {
		return specified.contains(id);
	}

	public boolean contains(String id) {
		return values.containsKey(id) || specified.contains(id);
	}

	private Object first(String id) {
		List<Object> list = values.get(id);
		return list == null || list.isEmpty() ? null : list.get(0);
	}

	public Object getObject(String id) {
		return first(id);
	}

	public String getString(String id) {
		Object value = first(id);
		return value == null ? null : String.valueOf(value);
	}

	/**
	 * The value as text, or the given text if there is none.
	 */
	public String getString(String id, String defaultValue) {
		String value = getString(id);
		return value == null ? defaultValue : value;
	}

	public int getInt(String id, int defaultValue) {
		return first(id) == null ? defaultValue : getInt(id);
	}

	public int getInt(String id) {
		Object value = first(id);
		if (value == null)
			throw new IllegalStateException("No value for the parameter '" + id + "'.");
		return value instanceof Number ? ((Number) value).intValue() : Integer.parseInt(String.valueOf(value).trim());
	}

	public short getShort(String id) {
		Object value = first(id);
		if (value == null)
			throw new IllegalStateException("No value for the parameter '" + id + "'.");
		return value instanceof Number ? ((Number) value).shortValue() : Short.parseShort(String.valueOf(value).trim());
	}

	/**
	 * A switch is true when given; another parameter by its boolean value, false without one.
	 */
	public boolean getBoolean(String id) {
		Object value = first(id);
		if (value instanceof Boolean)
			return ((Boolean) value).booleanValue();
		if (switches.contains(id))
			return specified.contains(id);
		return value != null && Boolean.valueOf(String.valueOf(value).trim()).booleanValue();
	}

	public boolean[] getBooleanArray(String id) {
		List<Object> list = values.get(id);
		if (list == null)
			return new boolean[0];
		boolean[] result = new boolean[list.size()];
		for (int i = 0; i < result.length; i++) {
			Object value = list.get(i);
			result[i] = value instanceof Boolean ? ((Boolean) value).booleanValue() : Boolean.valueOf(String.valueOf(value).trim()).booleanValue();
		}
		return result;
	}

	public String[] getStringArray(String id) {
		List<Object> list = values.get(id);
		if (list == null)
			return new String[0];
		String[] result = new String[list.size()];
		for (int i = 0; i < result.length; i++)
			result[i] = String.valueOf(list.get(i));
		return result;
	}

	/**
	 * Sets the parameter to the value, as if it had been given.
	 */
	public void set(String id, String value) {
		List<Object> list = new ArrayList<Object>();
		list.add(value);
		values.put(id, list);
		specified.add(id);
	}

	public void set(String id, boolean value) {
		List<Object> list = new ArrayList<Object>();
		list.add(Boolean.valueOf(value));
		values.put(id, list);
		specified.add(id);
	}

	/**
	 * Forgets the parameter: no value and not given.
	 */
	public void removeObject(String id) {
		values.remove(id);
		specified.remove(id);
	}

	/**
	 * Puts the parameter back to its default: its default value, if any, and not given.
	 */
	public void reset(String id) {
		removeObject(id);
		if (defaults.containsKey(id))
			setDefault(id, defaults.get(id));
	}

	/**
	 * True if arguments were left over after the parameters.
	 */
	public boolean remaining() {
		return remainings.length > 0;
	}

	public String[] getRemainings() {
		return remainings.clone();
	}

	/**
	 * An independent copy of the result.
	 */
	public JSAPResult duplicate() {
		JSAPResult copy = new JSAPResult();
		for (Map.Entry<String, List<Object>> e : values.entrySet())
			copy.values.put(e.getKey(), new ArrayList<Object>(e.getValue()));
		copy.defaults.putAll(defaults);
		copy.specified.addAll(specified);
		copy.switches.addAll(switches);
		copy.errors.addAll(errors);
		copy.remainings = remainings.clone();
		return copy;
	}
}
