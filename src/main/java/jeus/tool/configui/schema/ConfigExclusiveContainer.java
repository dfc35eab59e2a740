package jeus.tool.configui.schema;

/**
 * A container of which exactly one of the sub containers (or items) is written: a choice.
 * anySubName is the name under which its panel is registered.
 */
public class ConfigExclusiveContainer extends ConfigContainer {
	private String _anySubName;

	public String getAnySubName() {
		return _anySubName != null ? _anySubName : getName();
	}

	public void setAnySubName(String name) {
		_anySubName = name;
	}
}
