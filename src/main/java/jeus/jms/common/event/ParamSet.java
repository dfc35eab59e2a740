/*
 * Holds named event parameters in one HashMap that every setter writes to and every getter reads
 * from. The typed setters first pass the name through checkArgument, then store the value boxed.
 * The map can be supplied at construction or replaced in bulk, and getAll and getNames expose it
 * directly rather than a copy.
 */
package jeus.jms.common.event;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class ParamSet {
	HashMap contentMap;
	
	public ParamSet() {
		contentMap = new HashMap();
	}
	
	/**
	 * Keeps the given map itself, so later changes through either reference are seen by both.
	 */
	public ParamSet(HashMap contentMap) {
		this.contentMap = contentMap;
	}
	
	/**
	 * Wraps whatever the map holds, so a missing key yields a ParamValue around null rather than
	 * an exception.
	 */
	public ParamValue getValue(String key) {
		return new ParamValue(contentMap.get(key));
	}
	
	public Object get(String key) {
		return contentMap.get(key);
	}
	
	public void setBooleanValue(String name, boolean value) {
		checkArgument(name);
		contentMap.put(name, value);	
	}
	
	public void setShortValue(String name, short value) {
		checkArgument(name);
		contentMap.put(name, new Short(value));
	}
	
	public void setIntValue(String name, int value) {
		checkArgument(name);
		contentMap.put(name, new Integer(value));
	}
	
	public void setLongValue(String name, long value) {
		checkArgument(name);
		contentMap.put(name, new Long(value));
	}
	
	public void setDoubleValue(String name, double value) {
		checkArgument(name);
		contentMap.put(name, new Double(value));
	}
	
	public void setFloatValue(String name, float value) {
		checkArgument(name);
		contentMap.put(name, new Float(value));
	}
	
	public void setStringValue(String name, String value) {
		checkArgument(name);
		contentMap.put(name, value);
	}
	
	public void setObjectValue(String name, Object value) {
		checkArgument(name);
		contentMap.put(name, value);
	}
	
	/**
	 * Copies entries without checkArgument, so null or blank names can enter the map this way.
	 */
	public void setAll(Map map) {
		contentMap.putAll(map);
	}
	
	/**
	 * Returns the live map, so callers' changes alter this set.
	 */
	public Map getAll() {
		return contentMap;
	}
		
	public Set getNames() {
		return contentMap.keySet();
	}
	
	/**
	 * Rejects null names and names that are empty after trimming, such as "  ".
	 */
	public void checkArgument(String name) throws IllegalArgumentException {
		if(name == null || name.trim().equals(""))
			throw new IllegalArgumentException();
	}
	
}
