package jeus.util.logging;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.sql.SQLException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Formatter;
import java.util.logging.LogRecord;

import javax.naming.NamingException;

import jeus.util.SimpleLogDateFormat;

/**
 * The server's log line: "[yyyy.MM.dd HH:mm:ss] [LEVEL] [MODULE-NUMBER] message", the module part
 * only for a catalog entry whose module is known. A thrown exception follows on lines of its own
 * between "<<__Exception__>>" and "<<__!Exception__>>", with the chained exceptions that its stack
 * trace does not show (an SQLException's next exceptions).
 */
public class SimpleFormatter extends JeusFormatter {

	public static final String DATE_FORMAT = "yyyy.MM.dd HH:mm:ss";
	private static final String lineSeparator = System.getProperty("line.separator");

	private Map propertyMap = Collections.EMPTY_MAP;
	private static final SimpleLogDateFormat defaultDateFormat = new SimpleLogDateFormat(DATE_FORMAT);
	private final SimpleLogDateFormat dateFormat = defaultDateFormat;
	private final SimpleDateFormat parseFormat = new SimpleDateFormat(DATE_FORMAT);

	public SimpleFormatter() {
	}

	public SimpleFormatter(Map propertyMap) {
		setProperty(propertyMap);
	}

	public void setProperty(Map propertyMap) {
		this.propertyMap = propertyMap == null ? Collections.EMPTY_MAP : propertyMap;
	}

	public Map getProperty() {
		return propertyMap;
	}

	public String format(LogRecord record) {
		return formatLogRecord(this, record, dateFormat, true);
	}

	/**
	 * The line of record, its message formatted by formatter; the time by dateFormat, or in
	 * DATE_FORMAT if it is null. With withThrown the stack trace block follows.
	 */
	public static String formatLogRecord(Formatter formatter, LogRecord record, SimpleLogDateFormat dateFormat,
			boolean withThrown) {
		if (dateFormat == null)
			dateFormat = defaultDateFormat;
		StringBuffer sb = new StringBuffer(128);
		sb.append('[').append(dateFormat.format(new Date(record.getMillis()))).append("] [");
		sb.append(record.getLevel().getName()).append("] ");
		if (record instanceof JeusLogRecord) {
			JeusLogRecord r = (JeusLogRecord) record;
			if (r.getSourceModuleName() != null)
				sb.append('[').append(r.getSourceModuleName()).append('-').append(r.getMessageNumber()).append("] ");
		}
		sb.append(record instanceof ErrorLogRecord ? record.getMessage() : formatter.formatMessage(record));
		sb.append(lineSeparator);
		Throwable t = record.getThrown();
		if (t != null && withThrown) {
			StringWriter sw = new StringWriter();
			PrintWriter pw = new PrintWriter(sw);
			pw.println("<<__Exception__>>");
			for (Throwable e = t; e != null; e = nextException(e))
				e.printStackTrace(pw);
			pw.println("<<__!Exception__>>");
			pw.flush();
			sb.append(sw.toString());
		}
		return sb.toString();
	}

	private static Throwable nextException(Throwable t) {
		return t instanceof SQLException ? ((SQLException) t).getNextException() : null;
	}

	/**
	 * The exception that t holds as the next one in its chain: an SQLException's next exception, a
	 * NamingException's root cause, else its cause; null when there is none.
	 */
	public static Throwable getCauseException(Throwable t) {
		if (t == null)
			return null;
		Throwable next;
		if (t instanceof SQLException && ((SQLException) t).getNextException() != null)
			next = ((SQLException) t).getNextException();
		else if (t instanceof NamingException)
			next = ((NamingException) t).getRootCause();
		else
			next = t.getCause();
		return next == t ? null : next;
	}

	/**
	 * Reads a line of format back into "millis" (Long), "level", "sourceModuleName",
	 * "messageNumber" (Integer) and "message".
	 */
	public Map getLogRecord(String line) throws ParseException {
		if (!line.startsWith("[") || line.length() < DATE_FORMAT.length() + 2 || line.charAt(DATE_FORMAT.length() + 1) != ']')
			throw new ParseException(line, 0);
		HashMap map = new HashMap();
		Date date;
		synchronized (this) {
			date = parseFormat.parse(line.substring(1, DATE_FORMAT.length() + 1));
		}
		map.put("millis", new Long(date.getTime()));
		int pos = DATE_FORMAT.length() + 2;
		int start = line.indexOf('[', pos);
		int end = start < 0 ? -1 : line.indexOf(']', start);
		if (end < 0)
			throw new ParseException(line, pos);
		map.put("level", line.substring(start + 1, end));
		pos = end + 2;
		if (pos < line.length() && line.charAt(pos) == '[') {
			end = line.indexOf(']', pos);
			int dash = end < 0 ? -1 : line.lastIndexOf('-', end);
			if (dash > pos) {
				try {
					map.put("messageNumber", Integer.valueOf(line.substring(dash + 1, end)));
					map.put("sourceModuleName", line.substring(pos + 1, dash));
					pos = end + 2;
				} catch (NumberFormatException e) {
					// a message that begins with '[' itself
				}
			}
		}
		map.put("message", pos < line.length() ? line.substring(pos) : "");
		return map;
	}
}
