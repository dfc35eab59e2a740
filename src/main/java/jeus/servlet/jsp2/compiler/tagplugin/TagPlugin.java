/*
 * Contract for a plugin that writes Java source for a tag through its context.
 */
package jeus.servlet.jsp2.compiler.tagplugin;

import org.apache.jasper.compiler.tagplugin.TagPluginContext;

public interface TagPlugin {
	void doTag(TagPluginContext ctxt);
}
