package jeus.descriptor.tool;

import java.io.Serializable;

/**
 * The description, display name and icons that every component of a deployment descriptor carries.
 */
public class Descriptor implements Serializable {
	private String description;
	private String displayName;
	private IconInfo iconInfo;

	public Descriptor() {
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getDisplayName() {
		return displayName;
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	public IconInfo getIconInfo() {
		return iconInfo;
	}

	public void setIconInfo(IconInfo iconInfo) {
		this.iconInfo = iconInfo;
	}

}
