package jeus.servlet.jsp2.compiler.tagplugin;

public interface TagPlugin {
	/**
	 * Emits Java source for one tag occurrence through the given context.
	 */
	void doTag(TagPluginContext ctxt);
}
