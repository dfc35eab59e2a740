package jeus.tool.configui;

import jeus.tool.configui.schema.ConfigContainer;

/**
 * The editor of a schema container of type "Double": the document may hold the element several
 * times, so it is edited as a list of elements like a multi container. Its value is the Vector of
 * the elements, null when there are none.
 */
public class DoubleConfigPanel extends MultiConfigList {
	public DoubleConfigPanel(ConfigContainer anyConfig) {
		super(anyConfig);
	}
}
