/*
 * Tag plugin that closes the open branch with an else and generates the tag body inside it.
 */
package jeus.servlet.jsp2.tagplugins.jstl;

import jeus.servlet.jsp2.compiler.tagplugin.TagPlugin;
import org.apache.jasper.compiler.tagplugin.TagPluginContext;

/**
 * Otherwise tag plugin
 */
public final class Otherwise implements TagPlugin {

    public void doTag(TagPluginContext ctxt) {
        ctxt.generateJavaSource("} else {");
        ctxt.generateBody();
    }
}
