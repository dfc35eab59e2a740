package jeus.util.logging;

import java.text.ParseException;
import java.util.Map;
import java.util.logging.Formatter;

/**
 * A formatter that the logging configuration sets up from a property map, and that can read one
 * of its own output lines back into the fields of the record (the log analyzer uses that).
 */
public abstract class JeusFormatter extends Formatter {

	public abstract void setProperty(Map propertyMap);

	public abstract Map getProperty();

	/**
	 * Reads a line this formatter wrote into a map of the record's fields; "millis" holds the time
	 * as a Long.
	 */
	public abstract Map getLogRecord(String message) throws ParseException;
}
