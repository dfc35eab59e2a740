package jeus.tool.configui.schema;

import java.io.Serializable;
import java.util.Vector;

/**
 * A node of a settings schema: an element with its items and sub containers, in schema order.
 * multi "true" makes it a list of such elements; type "Double" a list edited as pairs; advanced
 * "true" hides it behind a button. containerUIClass names a panel class (with a constructor
 * taking the ConfigContainer) that edits it instead of the generic one, multiDisplayName the
 * child element whose value names an entry of a list.
 */
public class ConfigContainer implements Serializable, Cloneable, ConfigElement {
	private String _name;
	private String _displayName;
	private String _type;
	private String _multi = "false";
	private String _required = "false";
	private String _advanced = "false";
	private String _containerUIClass;
	private String _multiDisplayName;
	private String _globalID;
	private String _description;
	private Vector _configItemList = new Vector();
	private Vector _configContainerList = new Vector();

	public String getName() {
		return _name;
	}

	public void setName(String name) {
		_name = name;
	}

	public String getDisplayName() {
		return _displayName;
	}

	public void setDisplayName(String displayName) {
		_displayName = displayName;
	}

	public String getType() {
		return _type;
	}

	public void setType(String type) {
		_type = type;
	}

	public String getMulti() {
		return _multi;
	}

	public void setMulti(String multi) {
		_multi = multi;
	}

	public String getRequired() {
		return _required;
	}

	public void setRequired(String required) {
		_required = required;
	}

	public String getAdvanced() {
		return _advanced;
	}

	public void setAdvanced(String advanced) {
		_advanced = advanced;
	}

	public String getContainerUIClass() {
		return _containerUIClass;
	}

	public void setContainerUIClass(String className) {
		_containerUIClass = className;
	}

	public String getMultiDisplayName() {
		return _multiDisplayName;
	}

	public void setMultiDisplayName(String name) {
		_multiDisplayName = name;
	}

	public String getGlobalID() {
		return _globalID;
	}

	/** Marks the container and everything in it as belonging to one edited object. */
	public void setGlobalID(String id) {
		_globalID = id;
	}

	public String getDescription() {
		return _description;
	}

	public void setDescription(String description) {
		_description = description;
	}

	public void addConfigItem(ConfigItem item) {
		_configItemList.addElement(item);
	}

	public void addConfigContainer(ConfigContainer container) {
		_configContainerList.addElement(container);
	}

	public ConfigItem[] getConfigItem() {
		return (ConfigItem[]) _configItemList.toArray(new ConfigItem[_configItemList.size()]);
	}

	public ConfigContainer[] getConfigContainer() {
		return (ConfigContainer[]) _configContainerList.toArray(new ConfigContainer[_configContainerList.size()]);
	}

	public ConfigItem getConfigItem(int index) {
		return (ConfigItem) _configItemList.get(index);
	}

	public ConfigContainer getConfigContainer(int index) {
		return (ConfigContainer) _configContainerList.get(index);
	}

	public int getConfigItemCount() {
		return _configItemList.size();
	}

	public int getConfigContainerCount() {
		return _configContainerList.size();
	}

	/** A deep copy, so a screen can change it without changing the schema. */
	public ConfigContainer cloneMe() {
		try {
			ConfigContainer copy = (ConfigContainer) clone();
			copy._configItemList = new Vector();
			for (int i = 0; i < _configItemList.size(); i++)
				copy._configItemList.addElement(((ConfigItem) _configItemList.get(i)).cloneMe());
			copy._configContainerList = new Vector();
			for (int i = 0; i < _configContainerList.size(); i++)
				copy._configContainerList.addElement(((ConfigContainer) _configContainerList.get(i)).cloneMe());
			return copy;
		} catch (CloneNotSupportedException e) {
			return null;
		}
	}
}
