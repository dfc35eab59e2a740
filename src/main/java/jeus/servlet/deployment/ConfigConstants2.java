package jeus.servlet.deployment;

/**
 * Marks the readers of the web descriptors (web.xml and webcommon.xml) of the servlet engine.
 */
public interface ConfigConstants2 {
}
