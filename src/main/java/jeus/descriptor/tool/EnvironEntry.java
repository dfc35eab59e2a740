/*
 * Holds one named environment value as four plain strings, set either through the no-argument
 * constructor and setters or all at once through the four-argument constructor.
 */
package jeus.descriptor.tool;

import java.io.Serializable;

/**
 * An env-entry of a component: a named environment value.
 */
public class EnvironEntry implements Serializable {
	private String name;
	private String type;
	/**
	 * Kept as text whatever type names; this class never converts it or checks it against type.
	 */
	private String value;
	private String description;

	public EnvironEntry() {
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

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public EnvironEntry(String name, String type, String value, String description) {
		this.name = name;
		this.type = type;
		this.value = value;
		this.description = description;
	}

}
