package jeus.util.logging;

import java.util.Map;

/**
 * A log handler that the logging configuration can name, look up by name and set up from a map
 * of properties (the keys are those of the handler elements of the logging configuration).
 */
public interface JeusHandler {

	String getName();

	void setName(String name);

	void setProperty(Map propertyMap) throws Exception;
}
