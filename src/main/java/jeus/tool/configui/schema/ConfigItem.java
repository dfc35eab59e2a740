package jeus.tool.configui.schema;

import java.io.Serializable;
import java.util.Vector;

/**
 * A leaf of a settings schema: one element with one value. The item type says how it is edited
 * ("String", "Integer", "Long", "Float", "Boolean", "Choice" with its candidate values, "Empty"
 * for an element without a value); multi "true" makes it a list of values.
 */
public class ConfigItem implements Serializable, Cloneable, ConfigElement {
	private String _name;
	private String _displayName;
	private String _itemType;
	private String _xmlType;
	private String _multi = "false";
	private String _required = "false";
	private String _defaultValue;
	private String _globalID;
	private String _description;
	private Vector _candidateValueList = new Vector();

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

	public String getItemType() {
		return _itemType;
	}

	public void setItemType(String itemType) {
		_itemType = itemType;
	}

	/** "attribute" when the item is written as an attribute of its container, else an element. */
	public String getXmlType() {
		return _xmlType;
	}

	public void setXmlType(String xmlType) {
		_xmlType = xmlType;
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

	public String getDefaultValue() {
		return _defaultValue;
	}

	public void setDefaultValue(String defaultValue) {
		_defaultValue = defaultValue;
	}

	public String getGlobalID() {
		return _globalID;
	}

	public void setGlobalID(String id) {
		_globalID = id;
	}

	public String getDescription() {
		return _description;
	}

	public void setDescription(String description) {
		_description = description;
	}

	public void addCandidateValue(String value) {
		_candidateValueList.addElement(value);
	}

	public String[] getCandidateValue() {
		return (String[]) _candidateValueList.toArray(new String[_candidateValueList.size()]);
	}

	public void setCandidateValue(String[] values) {
		_candidateValueList.removeAllElements();
		for (int i = 0; i < values.length; i++)
			_candidateValueList.addElement(values[i]);
	}

	public ConfigItem cloneMe() {
		try {
			ConfigItem copy = (ConfigItem) clone();
			copy._candidateValueList = new Vector(_candidateValueList);
			return copy;
		} catch (CloneNotSupportedException e) {
			return null;
		}
	}
}
