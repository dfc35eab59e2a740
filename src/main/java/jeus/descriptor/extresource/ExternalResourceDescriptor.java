/*
 * Holds a resource's name, the class that provides it and its string properties in a serializable
 * object. It has plain getters and setters and runs no checks.
 */
package jeus.descriptor.extresource;

import java.io.Serializable;
import java.util.Hashtable;

/**
 * An external resource given by the class that provides it and its properties.
 */
public class ExternalResourceDescriptor implements Serializable {
	private String name;
	private String className;
	/**
	 * A Hashtable throws NullPointerException on a null key or value. getProperties returns the
	 * live table, and setProperties replaces it outright.
	 */
	private Hashtable<String, String> properties = new Hashtable<String, String>();

	public ExternalResourceDescriptor() {
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getClassName() {
		return className;
	}

	public void setClassName(String className) {
		this.className = className;
	}

	public Hashtable<String, String> getProperties() {
		return properties;
	}

	public void setProperties(Hashtable<String, String> properties) {
		this.properties = properties;
	}

}
