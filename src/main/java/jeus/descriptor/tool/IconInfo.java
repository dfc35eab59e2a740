/*
 * Holds a component's small and large icon entries as two independent strings; the no-argument
 * constructor leaves both null until the setters fill them.
 */
package jeus.descriptor.tool;

import java.io.Serializable;

/**
 * The small and large icon files of a component.
 */
public class IconInfo implements Serializable {
	private String smallIcon;
	private String largeIcon;

	public IconInfo() {
	}

	public String getSmallIcon() {
		return smallIcon;
	}

	public void setSmallIcon(String smallIcon) {
		this.smallIcon = smallIcon;
	}

	public String getLargeIcon() {
		return largeIcon;
	}

	public void setLargeIcon(String largeIcon) {
		this.largeIcon = largeIcon;
	}

	public IconInfo(String smallIcon, String largeIcon) {
		this.smallIcon = smallIcon;
		this.largeIcon = largeIcon;
	}

}
