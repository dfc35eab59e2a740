package jeus.util.logging;

import java.text.ParseException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.LogRecord;

/**
 * Writes only the message, one line per record, as a command's report shows it.
 */
public class CommanderFormatter extends JeusFormatter {

	private static final String lineSeparator = System.getProperty("line.separator");
	private Map propertyMap = Collections.EMPTY_MAP;

	public void setProperty(Map propertyMap) {
		this.propertyMap = propertyMap == null ? Collections.EMPTY_MAP : propertyMap;
	}

	public Map getProperty() {
		return propertyMap;
	}

	public String format(LogRecord record) {
		return formatMessage(record) + lineSeparator;
	}

	public Map getLogRecord(String message) throws ParseException {
		HashMap map = new HashMap();
		map.put("message", message);
		return map;
	}
}
