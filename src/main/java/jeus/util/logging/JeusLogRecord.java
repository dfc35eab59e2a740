package jeus.util.logging;

import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.LogRecord;

/**
 * A log record that can describe itself as a map of named fields, the form in which the log
 * analyzer compares records.
 */
public abstract class JeusLogRecord extends LogRecord {

	public JeusLogRecord(Level level, String msg) {
		super(level, msg);
	}

	public abstract String getSourceModuleName();

	public abstract String getLocalizedString();

	public abstract int getMessageNumber();

	public abstract String getJvmId();

	public Map getLogInfo() {
		HashMap map = new HashMap();
		map.put("millis", new Long(getMillis()));
		map.put("level", getLevel() == null ? null : getLevel().getName());
		map.put("loggerName", getLoggerName());
		map.put("sourceModuleName", getSourceModuleName());
		map.put("messageNumber", new Integer(getMessageNumber()));
		map.put("message", getLocalizedString());
		map.put("jvmId", getJvmId());
		map.put("threadID", new Integer(getThreadID()));
		return map;
	}
}
