package jeus.util.logging;

import java.util.Map;
import java.util.logging.Handler;
import java.util.logging.Level;

/**
 * Base of the JEUS handlers: a java.util.logging Handler with a name, whose level and encoding can
 * be set from the "level" and "encoding" entries of a property map.
 */
public abstract class AbstractJeusHandler extends Handler implements JeusHandler {

	private String name;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	/**
	 * "level" may be a Level or a level name; "encoding" a charset name. Subclasses read their own
	 * keys and call this first.
	 */
	public void setProperty(Map propertyMap) throws Exception {
		if (propertyMap == null)
			return;
		Object level = propertyMap.get("level");
		if (level instanceof Level)
			setLevel((Level) level);
		else if (level != null)
			setLevel(JeusLevel.parse(level.toString()));
		Object encoding = propertyMap.get("encoding");
		if (encoding != null)
			setEncoding(encoding.toString());
	}

	static int intValue(Object value, int defaultValue) {
		if (value instanceof Number)
			return ((Number) value).intValue();
		if (value != null && value.toString().trim().length() > 0)
			return Integer.parseInt(value.toString().trim());
		return defaultValue;
	}

	static boolean booleanValue(Object value, boolean defaultValue) {
		if (value instanceof Boolean)
			return ((Boolean) value).booleanValue();
		if (value != null)
			return Boolean.valueOf(value.toString().trim()).booleanValue();
		return defaultValue;
	}
}
