package jeus.tool.xmlui.util;

import jeus.tool.xmlui.engine.XMLUIEngine;

/**
 * Texts of the editor panels: the engine's message for a key, or the given default.
 */
public class MessageUtil {
	public static String getMessage(XMLUIEngine engine, String key, String defaultValue) {
		String value = engine == null ? null : engine.getMessage(key);
		return value == null ? defaultValue : value;
	}
}
