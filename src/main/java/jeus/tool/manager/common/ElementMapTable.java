package jeus.tool.manager.common;

import java.io.Serializable;
import java.util.Enumeration;
import java.util.Hashtable;

import jeus.tool.manager.monitor.HowToGet;
import jeus.tool.manager.WIOContext;

/**
 * Maps an element key (type, name and optional access path) to its real node.
 */
public class ElementMapTable implements Serializable {
	Hashtable mapping = new Hashtable();
	
	/**
	 * Get the realNode of xml element
	 * @param type element type
	 * @param value element name
	 */
	public Object get(int type, String value) {
		return mapping.get(new ElementMappingKey(type, value));
	}
	
	/**
	 * Get the realNode of xml element
	 * @param keyCtx context of the element
	 */
	public Object get(WIOContext keyCtx) {
		if (keyCtx == null) return null;
		return mapping.get(new ElementMappingKey(keyCtx));
	}
	
	/**
	 * Put the realNode of xml element
	 * @param key context of the element
	 * @param val realNode
	 */
	public void put(WIOContext key, Object val) {
		// Null values and null keys are ignored silently, so the table never holds them.
		if (val == null) return;
		if (key == null) return;
		mapping.put(new ElementMappingKey(key), val);
	}
	
	/**
	 * Put the realNode of xml element
	 * @param type element type
	 * @param name element name
	 * @param val realNode
	 */
	public void put(int type, String name, Object val) {
		if (val == null) return;
		if (name == null) return;
		mapping.put(new ElementMappingKey(type, name), val);
	}
	
	/**
	 * Remove the realNode of xml element
	 * @param key context of the element
	 */
	public void remove(WIOContext key) {
		mapping.remove(new ElementMappingKey(key));
	}
	
	/**
	 * Remove the all realNode of xml element
	 */
	public void removeAll() {
		mapping.clear();
	}
	
	/**
	 * Return all real nodes of xml element
	 * @return Enumeration
	 */
	public Enumeration elements() {
		return mapping.elements();
	}
	
	public boolean containsKey(WIOContext key) {
		return mapping.containsKey(new ElementMappingKey(key));
	}
	
	public boolean containsKey(int type, String val) {
		return mapping.containsKey(new ElementMappingKey(type, val));
	}
	
	public void clear() {
		mapping.clear();
	}
	
	public class ElementMappingKey implements Serializable {
		int type;
		String name = null;
		HowToGet howToReach = null;
		/**
		 * A null context leaves type 0 and name null.
		 */
		public ElementMappingKey(WIOContext ctx) {
			if(ctx != null) {
				this.type = ctx.getType();
				this.name = ctx.getValue();
				if(ctx.howToGet() != null) howToReach = ctx.howToGet();
			}
		}
		public ElementMappingKey(int type, String name) {
			this.type = type;
			this.name = name;
		}
		public int getType() { return type; }
		public String getName() { return name; }
		public HowToGet howToGet() { return howToReach; }
		public boolean equals(Object otherObject) {
			if (otherObject instanceof ElementMappingKey) {
				ElementMappingKey otherKey = (ElementMappingKey) otherObject;
				if (otherKey.getType() != type) return false;
				// Type and name must match exactly before the access path is considered.
				if (!otherKey.getName().equals(name)) return false;
				
				// The path is checked only when this key carries one. A key built from type and
				// name alone matches another key with the same type and name whatever that key's
				// path is.
				if (howToReach != null) {
					if (otherKey.howToGet() == null)	return false;
					String[] myNames = howToReach.getMyNames();
					if (myNames != null) {
						if (otherKey.howToGet().getMyNames() == null)	return false;
						String[] comparedNames = otherKey.howToGet().getMyNames();
						int myNameSize = myNames.length;
						int comparedSize = comparedNames.length;
						if (myNameSize != comparedSize)	return false;
						// Path names must match in the same order and at every position.
						for (int kk = 0; kk < myNameSize; kk++) {
							if (!myNames[kk].equals(comparedNames[kk])) return false;
						}
					}
					else {
						if (otherKey.howToGet().getMyNames() != null)	return false;
					}
				}
				
				return true;
			}
			return false;
		}
		
		/**
		 * The hash uses only the name. Keys that differ only in type or path share a bucket and
		 * are told apart by equals().
		 */
		public int hashCode() {
			return name.hashCode();
		}
		
		public String toString() {
			StringBuffer builder = new StringBuffer();
			builder.append("type="+type);
			builder.append(" ");
			builder.append("name="+name);
			builder.append(" ");
			if (howToReach != null) {
				builder.append("howToRead="+howToReach);
			}
			return builder.toString();
		}
	}// class ElementMappingKey
} // class ElementMapTable
