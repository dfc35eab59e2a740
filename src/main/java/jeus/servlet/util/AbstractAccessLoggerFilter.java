/*
 * Pulls request and response details out of access log records, leaving the Filter's
 * accept-or-reject decision to subclasses. Every getter first checks for a JeusAccessRecord and
 * answers null, or -1 for numbers, for any other record; otherwise it reads the request, the
 * response or the record itself.
 */
package jeus.servlet.util;

import java.util.logging.LogRecord;

import jeus.servlet.engine.HttpServletRequestImpl;
import jeus.servlet.engine.HttpServletResponseImpl;
import jeus.util.logging.JeusAccessRecord;

public abstract class AbstractAccessLoggerFilter implements AccessLoggerFilter
{
	@Override
	public String getRemoteAddr(LogRecord record)
	{
		if (!(record instanceof JeusAccessRecord))
		{
			// Only a JeusAccessRecord carries a request, so null means the detail is unavailable.
			return null;
		}
		JeusAccessRecord jeusAccessRecord = (JeusAccessRecord) record;
		HttpServletRequestImpl jeusRequest = jeusAccessRecord.getRequest();

		return jeusRequest.getRemoteAddr();
	}

	@Override
	public String getMethod(LogRecord record)
	{
		if (!(record instanceof JeusAccessRecord))
		{
			return null;
		}
		JeusAccessRecord jeusAccessRecord = (JeusAccessRecord) record;
		HttpServletRequestImpl jeusRequest = jeusAccessRecord.getRequest();

		return jeusRequest.getMethod();
	}

	@Override
	public String getRequestURI(LogRecord record)
	{
		if (!(record instanceof JeusAccessRecord))
		{
			return null;
		}
		JeusAccessRecord jeusAccessRecord = (JeusAccessRecord) record;
		HttpServletRequestImpl jeusRequest = jeusAccessRecord.getRequest();

		return jeusRequest.getRequestURI();
	}

	@Override
	public int getStatus(LogRecord record)
	{
		if (!(record instanceof JeusAccessRecord))
		{
			// -1 is outside the HTTP status range, so callers can tell a non-access record apart.
			return -1;
		}
		JeusAccessRecord jeusAccessRecord = (JeusAccessRecord) record;
		HttpServletResponseImpl jeusResponse = jeusAccessRecord.getResponse();

		return jeusResponse.getStatus();
	}

	@Override
	public long getProcessingTimeMillis(LogRecord record)
	{
		if (!(record instanceof JeusAccessRecord))
		{
			return -1;
		}

		JeusAccessRecord jeusAccessRecord = (JeusAccessRecord) record;
		
		return jeusAccessRecord.getProcessingTime();
	}
}
