package jeus.servlet.util;

import java.util.logging.Filter;
import java.util.logging.LogRecord;

/**
 * Accesses log filter.
 * Accesses log filter has your own rule to accept or reject records and provides record's format (Apache common log format etc.. )
 * If rule accept record, logging. if not, don't do anything.
 */
public interface AccessLoggerFilter extends Filter
{
	/**
	 * Per-record field accessors. The abstract base returns null or -1 when a record is not a
	 * JeusAccessRecord.
	 */
	String getRemoteAddr(LogRecord record);
	String getMethod(LogRecord record);

	String getRequestURI(LogRecord record);

	int getStatus(LogRecord record);

	long getProcessingTimeMillis(LogRecord record);
}
