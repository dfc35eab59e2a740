/*
 * Holds one resource-env-ref as three independent strings, name, type and description; with only a
 * no-argument constructor, every field starts null and is filled one at a time through its setter.
 */
package jeus.descriptor.tool;

import java.io.Serializable;

/**
 * A resource-env-ref of a component: a reference to an administered object.
 */
public class ResourceEnvironReference implements Serializable {
	private String name;
	private String type;
	private String description;

	public ResourceEnvironReference() {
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

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

}
