/*
 * Holds a custom resource's export name, its resource class name, its factory class name and its
 * string properties. The class names are stored as plain strings, and nothing here loads or
 * validates them.
 */
package jeus.descriptor.jeusserver;

import java.io.Serializable;
import java.util.Hashtable;

/**
 * A custom resource: an object made by a factory class and bound in JNDI under its export name.
 */
public class CustomResourceDescriptor implements Serializable {
	private String exportName;
	private String resourceClassName;
	private String factoryClassName;
	/**
	 * The Hashtable rejects null keys and values. getProperties returns the live table, so callers
	 * edit it in place.
	 */
	private Hashtable<String, String> properties = new Hashtable<String, String>();

	public CustomResourceDescriptor() {
	}

	public String getExportName() {
		return exportName;
	}

	public void setExportName(String exportName) {
		this.exportName = exportName;
	}

	public String getResourceClassName() {
		return resourceClassName;
	}

	public void setResourceClassName(String resourceClassName) {
		this.resourceClassName = resourceClassName;
	}

	public String getFactoryClassName() {
		return factoryClassName;
	}

	public void setFactoryClassName(String factoryClassName) {
		this.factoryClassName = factoryClassName;
	}

	public Hashtable<String, String> getProperties() {
		return properties;
	}

	public void setProperties(Hashtable<String, String> properties) {
		this.properties = properties;
	}

}
