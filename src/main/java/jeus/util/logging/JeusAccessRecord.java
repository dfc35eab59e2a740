/*
 * Log record describing one HTTP access. It holds either live request and response objects with a
 * processing time, which AccessFormatter reads, or, through the long constructor, fields already
 * extracted such as addresses, method, status and attribute maps. getLogInfo adds those fields to
 * the base class's info map. One formatted message is cached per record.
 */
package jeus.util.logging;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;

import jeus.servlet.engine.HttpServletRequestImpl;
import jeus.servlet.engine.HttpServletResponseImpl;

public class JeusAccessRecord extends JeusLogRecord {

	/**
	 * -1 marks a processing time that was never set.
	 */
	private long processingTime = -1;
	private long sessionSyncTime;


	private HttpServletRequestImpl request;
	private HttpServletResponseImpl response;

	/**
	 * These fields keep their null or -1 defaults unless the long constructor supplies them.
	 */
	private String localIP = null;
	private String remoteIP = null;
	private int contentLength = -1;
	private String remoteHostname = null;
	private String protocol = null;
	private String method = null;
	private int serverPort = -1;
	private String status = null;
	private String queryString = null;
	private String requestURL = null;
	private String sessionId = null;
	private String remoteUser = null;
	private String serverName = null;

	/**
	 * Empty maps by default; the long constructor replaces them with whatever it is given,
	 * including null.
	 */
	private HashMap sessionAttributes = new HashMap();
	private HashMap requestAttributes = new HashMap();
	private HashMap cookieValues = new HashMap();
	private HashMap headerValues = new HashMap();
	private String dateFormat = null;

	/**
	 * Only level and message are set; request and response stay null.
	 */
	public JeusAccessRecord( Level level, String msg ) {
		super( level, msg );
	}

	public JeusAccessRecord(Level level, String message, String loggerName, Date d, String localIP, String remoteIP,
					int contentLength, String remoteHostname, String protocol, String method, int serverPort,
					String status, long processing, String queryString, String requestURL, String sessionId,
					String remoteUser, String serverName,
					HashMap sessionAttributes, HashMap requestAttributes,
					HashMap cookieValues, HashMap headerValues, String dateFormat) {
		super(level, message);
		setLoggerName(loggerName);
		// With no date given, the timestamp set by the base constructor is kept.
		if( d != null )
			setMillis(d.getTime());
		this.localIP = localIP;
		this.remoteIP = remoteIP;
		this.contentLength = contentLength;
		this.remoteHostname = remoteHostname;
		this.queryString = queryString;
		this.requestURL = requestURL;
		this.sessionId = sessionId;
		this.remoteUser = remoteUser;
		this.serverName = serverName;
		this.sessionAttributes = sessionAttributes;
		this.requestAttributes = requestAttributes;
		this.cookieValues = cookieValues;
		this.headerValues = headerValues;
		this.protocol = protocol;
		this.method = method;
		this.serverPort = serverPort;
		this.status = status;
		this.processingTime = processing;
		this.dateFormat = dateFormat;
	}

	/**
	 * Without this constructor sessionSyncTime stays 0.
	 */
	public JeusAccessRecord(HttpServletRequestImpl request, HttpServletResponseImpl response, long processing, long sessionSyncTime) {
		this(request, response, processing);
		this.sessionSyncTime = sessionSyncTime;
	}

	public JeusAccessRecord(HttpServletRequestImpl request, HttpServletResponseImpl response, long processing) {
		// Access records are always INFO with an empty message.
		super( Level.INFO, "" );
		this.request = request;
		this.response = response;
		processingTime = processing;
	}
	
	/**
	 * For records built from request and response, the extracted fields here still hold their
	 * defaults, since that constructor stores only the two objects.
	 */
	public Map getLogInfo() {
		Map map =  super.getLogInfo();
		map.put( "remoteIP", getRemoteIP() );
		map.put( "localIP", getLocalIP() );
		// Primitive values are boxed because the map holds objects.
		map.put( "contentLength", new Integer( getContentLength() ) );
		map.put( "protocol", getProtocol() );
		map.put( "method", getMethod() );
		map.put( "serverPort", new Integer( getServerPort() ) );
		map.put( "queryString", getQueryString() );
		map.put( "status", getStatus() );
		map.put( "sessionId", getSessionId() );
		map.put( "remoteUser", getRemoteUser() );
		map.put( "requestURL", getRequestURL() );
		map.put( "serverName", getServerName() );
		map.put( "processingTime", new Long( getProcessingTime() ) );
		map.put( "headerValues", getHeaderValues() );
		map.put( "cookieValues", getCookieValues() );
		map.put( "requestAttributes", getRequestAttributes() );
		map.put( "sessionAttributes", getSessionAttributes() );
		// dateFormat is read from the field directly, as there is no accessor call here.
		map.put( "dateFormat", dateFormat );
		return map;
	} 
	
	public String getSourceModuleName() {
		return null;
	}
	
	public String getLocalizedString() {
		return getMessage();
	}

	public int getMessageNumber() {
		// -1 means this record type has no message number.
		return -1;
	}

	public String getJvmId() {
		return null;
	}

	public long getProcessingTime() {
		return processingTime;
	}

	public long getSessionSyncTime() {
		return sessionSyncTime;
	}

	public HttpServletRequestImpl getRequest() {
		return request;
	}

	public HttpServletResponseImpl getResponse() {
		return response;
	}

	private String formattedMessage;

	/**
	 * The id is ignored; the record keeps one cached message whichever formatter asks for it.
	 */
	public String getFormattedMessage( String formatter_id ) {
		return formattedMessage;
	}

	public void setFormattedMessage( String formatter_id, String formattedMessage ) {
		this.formattedMessage = formattedMessage;
	}

	public String getLocalIP() {
		return localIP;
	}

	public String getMethod() {
		return method;
	}

	public String getProtocol() {
		return protocol;
	}

	public String getQueryString() {
		return queryString;
	}

	public String getRemoteHostname() {
		return remoteHostname;
	}

	public String getRemoteIP() {
		return remoteIP;
	}

	public String getRemoteUser() {
		return remoteUser;
	}

	public HashMap getRequestAttributes() {
		return requestAttributes;
	}

	public String getRequestURL() {
		return requestURL;
	}

	public String getServerName() {
		return serverName;
	}

	public int getServerPort() {
		return serverPort;
	}

	public HashMap getSessionAttributes() {
		return sessionAttributes;
	}

	public String getSessionId() {
		return sessionId;
	}

	public String getStatus() {
		return status;
	}

	public int getContentLength() {
		return contentLength;
	}

	public HashMap getCookieValues() {
		return cookieValues;
	}

	public HashMap getHeaderValues() {
		return headerValues;
	}

	public String getDateFormat() {
		return dateFormat;
	}
	

	/**
	 * Lists 18 key names; it includes "millis", which getLogInfo does not put itself, and leaves
	 * out "dateFormat", which getLogInfo does add.
	 */
	public static final String parameters[] = {"remoteIP", "localIP", "contentLength", "protocol", "method",
					"serverPort", "queryString", "status", "sessionId", "millis", "remoteUser", "requestURL",
					"serverName", "processingTime", "headerValues", "cookieValues", "requestAttributes", "sessionAttributes", };
}
