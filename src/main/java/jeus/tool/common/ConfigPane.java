package jeus.tool.common;

import javax.swing.JPanel;

/**
 * A panel of settings that a ConfigDialog or ConfigXMLEditDialog shows. A subclass builds its
 * components in setInit, takes the input over into its config object in createConfig, and
 * answers in checkInputValidity the text of what is wrong with the input (null when it is
 * right). descriptor holds the object the panel edits.
 */
public class ConfigPane extends JPanel {
	protected Object descriptor;
	protected String title;

	public void setInit() throws Exception {
	}

	/** Takes the input over into the config object. */
	public void createConfig() {
	}

	/** What is wrong with the input, or null. */
	public String checkInputValidity() {
		return null;
	}

	public void setConfigObject(Object descriptor) {
		this.descriptor = descriptor;
	}

	public Object getConfigObject() {
		return descriptor;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getTitle() {
		return title;
	}
}
