/*
 * Turns JeusAccessRecord entries into access-log lines. The getAccessFormatter factory returns a
 * UserAccessFormatter for a non-empty format string and otherwise this class with the default time
 * pattern; in both cases it stores the format in the property map under FORMAT_PROPERTY, where
 * AccessFileHandler reads it. format caches the text it builds on the record, so each record is
 * rendered only once.
 */
package jeus.util.logging;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.LogRecord;

import jeus.servlet.engine.HttpServletRequestImpl;
import jeus.servlet.engine.HttpServletResponseImpl;
import jeus.util.SimpleLogDateFormat;
import jeus.util.StringUtil;

public class AccessFormatter extends JeusFormatter {
	
	public static final String FORMAT_PROPERTY = "web.accesslog.format";
	static protected final String DEFAULT_FORMAT = "[%{yyyy.MM.dd HH:mm:ss}t] %a \"%m %U%q\" %s %D";
	static protected final String DEFAULT_TIME_FORMAT = "yyyy.MM.dd HH:mm:ss";
	static final protected String FORMATTER_ID_PREFIX = "JEUS_ACCESS_FORMATTER";

	/**
	 * Used by format for the bracketed timestamp.
	 */
	protected SimpleLogDateFormat dateFormat;
	protected SimpleDateFormat dateFormat2;
	protected static final String lineSeparator = StringUtil.lineSeparator;
	protected String dateFormatString = DEFAULT_TIME_FORMAT;
	/**
	 * Set only by setProperty; it is the key under which format caches text on the record.
	 */
	protected String FORMATTER_ID;
	private Map propertyMap;
	protected boolean enableLogAnalysis = false;

	public boolean isEnableLogAnalysis() {
		return enableLogAnalysis;
	}
	public void setEnableLogAnalysis( boolean enableLogAnalysis ) {
		this.enableLogAnalysis = enableLogAnalysis;
	}
	
	/**
	 * Leaves dateFormat unset and FORMATTER_ID null until setProperty runs.
	 */
	public AccessFormatter() {
	}
	
	public static AccessFormatter getAccessFormatter( String format ) {

		// A null or empty format falls through to the built-in layout, with DEFAULT_FORMAT
		// recorded as its format string.
		if( format != null && ! format.equals("") ) {
			AccessFormatter formatter = new UserAccessFormatter( format );
			HashMap map = new HashMap();
			map.put( FORMAT_PROPERTY, format );
			formatter.setProperty( map );
			return formatter;
		}

		AccessFormatter formatter = new AccessFormatter( new SimpleLogDateFormat(DEFAULT_TIME_FORMAT) );
		HashMap map = new HashMap();
		map.put( FORMAT_PROPERTY, DEFAULT_FORMAT );
		formatter.setProperty( map );
		return formatter;
	}

	protected AccessFormatter(SimpleLogDateFormat df) {
		dateFormat = df;
		dateFormatString = DEFAULT_TIME_FORMAT;
	}

	public synchronized String format(LogRecord r) {
		// Records of any other type return a marker line instead of throwing.
		if( !(r instanceof JeusAccessRecord) ) {
	    	return "Not JeusAccessRecord for AccessFormatter : " + r.getMessage();
	    }
		JeusAccessRecord record = (JeusAccessRecord)r;
    	String formattedMessage = record.getFormattedMessage( FORMATTER_ID );
    	// A cached result skips rebuilding the line.
    	if( formattedMessage != null ) {
    		return formattedMessage;
    	}
    	Date dat = new Date();
		dat.setTime(record.getMillis());
		
		StringBuffer text = new StringBuffer();		
		text.append('[');
		
		text.append(dateFormat.format(dat));
		text.append(']');
		HttpServletRequestImpl request = record.getRequest();
		HttpServletResponseImpl response = record.getResponse();
		// Builds "[time] remoteAddr \"METHOD URI\" status Nms"; a 200 response taking 15 ms ends
		// with "200 15ms".
		text.append(' ').append(request.getRemoteAddr()).append(" \"").append(request.getMethod()).append(' ')
						.append(request.getRequestURI()).append("\" ").append(response.getStatus()).append(' ').append(	record.getProcessingTime()).append("ms");
		text.append(lineSeparator);
		formattedMessage = text.toString();
		record.setFormattedMessage( FORMATTER_ID, formattedMessage );
		return formattedMessage;
	}

	/**
	 * Besides storing the map, this fixes FORMATTER_ID to the prefix, so caching in format depends
	 * on this having been called.
	 */
	public void setProperty( Map propertyMap ) {
		this.propertyMap = propertyMap;
		FORMATTER_ID = FORMATTER_ID_PREFIX;
	}

	public Map getProperty() {
		return this.propertyMap;
	}

	/**
	 * Returns an empty immutable map.
	 */
	public Map getLogRecord( String message ) throws ParseException {
		return Collections.EMPTY_MAP;
	}
}
