/*
 * Holds one name, type and value triple of a resource configuration as plain strings, with no
 * checking; the no-argument constructor plus setters and the three-argument constructor reach the
 * same state.
 */
package jeus.descriptor.jeusserver;

import java.io.Serializable;

/**
 * A name/type/value property of a resource configuration.
 */
public class ResourceConfigurationProperty implements Serializable {
	private String name;
	private String type;
	private String value;

	public ResourceConfigurationProperty() {
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	/**
	 * Takes the three values as given; a null is kept as null.
	 */
	public ResourceConfigurationProperty(String name, String type, String value) {
		this.name = name;
		this.type = type;
		this.value = value;
	}

}
