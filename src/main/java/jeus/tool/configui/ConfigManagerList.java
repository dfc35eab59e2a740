package jeus.tool.configui;

import java.util.Hashtable;

/**
 * The parts of a settings screen by the schema name of the element each one edits.
 */
public class ConfigManagerList extends Hashtable {
	public void setPanel(String name, ConfigPanel panel) {
		put(name, panel);
	}

	public ConfigPanel getPanel(String name) {
		return (ConfigPanel) get(name);
	}
}
