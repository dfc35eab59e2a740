package jeus.servlet.util;

import java.io.File;
import java.util.Date;

import jeus.servlet.engine.HttpServletRequestImpl;
import jeus.servlet.engine.HttpServletResponseImpl;
import jeus.util.SimpleLogDateFormat;
import jeus.util.trace.GID;

/**
 * Writes access log entries, each prefixed with a formatted date.
 */
public class AccessLogger extends Logger {

	/** date format prefixed to each access log line */
	private SimpleLogDateFormat adf = null;

	public AccessLogger(File file, int bsize, String logFormat) {
		super(file, bsize);
		initLogFormat(logFormat);
	}

	/**
	 * No format is given here, so the inherited df is used.
	 */
	public AccessLogger(File file, int bsize, int days) {
		super(file, "accesslog", bsize, days);
		initLogFormat(null);
	}

	public AccessLogger(File file, int bsize, int days, String logFormat) {
		super(file, "accesslog", bsize, days);
		initLogFormat(logFormat);
	}

	public AccessLogger(File file, int bsize, int days, int numLogs, String logFormat) {
		super(file, "accesslog", bsize, days, numLogs);
		initLogFormat(logFormat);
	}

	/**
	 * A null or "default" (any case) format reuses the inherited df. Any other pattern is wrapped
	 * in brackets first, so "HH:mm" becomes "[HH:mm]". If that pattern is rejected, df is used
	 * instead.
	 */
	private void initLogFormat(String logFormat) {
		if (logFormat != null && !logFormat.equalsIgnoreCase("default")) {
			logFormat = "[" + logFormat + "]";
			try {
				adf = new SimpleLogDateFormat(logFormat);
			} catch (Exception ex) {
				// an invalid format falls back to the default date format
				adf = df;
			}
		} else {
			adf = df;
		}
	}

	/**
	 * logs a message to log file
	 */
	public void log(String msg) {
		Date d = new Date();
		// The date is joined straight to msg with no separator, so any spacing must come from the
		// format or the caller.
		String date = adf.format(d);
		if (isConsoleOut) {
			jeus.util.Logger.directLog(date + msg);
		} else {
			out.println(date + msg);
			// With noBuffering each line is flushed at once; otherwise it stays in the writer
			// until a later flush.
			if (noBuffering) {
				out.flush();
			}
		}
	}
	
	/**
	 * logs a request to log file
	 * msg is changed into '<date> <gid> <clientip> "<method> <uri>" <status> <process_time>'
	 */
	public void log(HttpServletRequestImpl request, HttpServletResponseImpl response, long processing) {
		Date d = new Date();
		String date = adf.format(d);
		String clientIP = request.getRemoteAddr();
		String method = request.getMethod();
		String requestURI = request.getRequestURI();
		String queryString = request.getQueryString();

		// The query string is kept in the logged URI, so "/a" with "x=1" is logged as "/a?x=1".
		if (queryString != null) requestURI += "?" + queryString;
		String status = "" + response.getAccessLogStatus();
		if (isConsoleOut) {
			// getGID() supplies its own trailing space, or nothing, so no separator is added
			// before clientIP.
			jeus.util.Logger.directLog(date + " " + getGID() + 
					clientIP + " \"" + method + " " + requestURI + "\" " + status + " " + processing + "ms");
		} else {
			out.println(date + " " + getGID() + 
					clientIP + " \"" + method + " " + requestURI + "\" " + status + " " + processing + "ms");
			if (noBuffering) {
				out.flush();
			}
		}
	}

	/**
	 * logs a request to log file
	 * msg is changed into '<date> <gid> <clientip> "<method> <uri>" <status> <process_time> <session_sync_time>'
	 */
	public void log(HttpServletRequestImpl request, HttpServletResponseImpl response, long processing, long sessionSyncTime) {
		Date d = new Date();
		String date = adf.format(d);
		String clientIP = request.getRemoteAddr();
		String method = request.getMethod();
		String requestURI = request.getRequestURI();
		String queryString = request.getQueryString();

		if (queryString != null) requestURI += "?" + queryString;
		String status = "" + response.getAccessLogStatus();
		if (isConsoleOut) {
			// Same line as the three-argument form, with the session sync time appended as a
			// second "ms" field.
			jeus.util.Logger.directLog(date + " " + getGID() + 
					clientIP + " \"" + method + " " + requestURI + "\" " + status + " " + processing + "ms" + " " + sessionSyncTime + "ms");
		} else {
			out.println(date + " " + getGID() + 
					clientIP + " \"" + method + " " + requestURI + "\" " + status + " " + processing + "ms" + " " + sessionSyncTime + "ms");
			if (noBuffering) {
				out.flush();
			}
		}
	}

	/**
	 * Returns "" when the thread has no GID, else "[gid] " with a trailing space.
	 */
	private String getGID() {
		GID gid = GID.getCurrentGID();
		if (gid == null)
			return "";
		else
			return "[" + gid.toString() + "] ";
	}
}
