package jeus.tool.configui.schema;

/**
 * Common view of the containers and items of a settings schema.
 */
public interface ConfigElement {
	String getName();

	String getDisplayName();

	String getMulti();

	String getRequired();

	void setGlobalID(String id);

	String getGlobalID();
}
