/*
 * Passes every call to an Axis servlet loaded from the context's class loader on first use.
 * executeServlet calls the synchronized initServlet before each service call. initServlet loads,
 * instantiates and initialises the servlet with a ServletConfigImpl for the context only while the
 * field is still null. execute simply forwards to executeServlet.
 */
package jeus.servlet.servlets;

import java.io.IOException;

import javax.servlet.Servlet;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;

import jeus.servlet.engine.Context;
import jeus.servlet.engine.ExecutionWrapper;
import jeus.servlet.engine.HttpServletRequestImpl;
import jeus.servlet.engine.HttpServletResponseImpl;
import jeus.servlet.engine.ServletConfigImpl;
import jeus.servlet.engine.ServletManager;
import jeus.util.ErrorMsgManager;
import jeus.util.message.JeusMessage_WebContainer8;

public class WebServiceServlet implements ExecutionWrapper
{
	private static final String WEBSERVICE_SERVLET = "org.apache.axis.transport.http.AxisServlet";

	private Context context;
	private Servlet servlet;
	
	public WebServiceServlet(Context context)
	{
		this.context = context;
	}

	private synchronized void initServlet() throws ServletException
	{
		if (servlet == null)
		{
			try
			{
				Class clazz = context.getContextLoader().loadClass(WEBSERVICE_SERVLET);
				Servlet newServlet = (Servlet) clazz.newInstance();
				newServlet.init(new ServletConfigImpl(context));
				// The field is set only after init succeeds, so a failed start leaves it null and
				// the next request tries again.
				servlet = newServlet;
			}
			catch (Throwable t)
			{
				// Any failure here, including a missing class or a failing init, is reported as a
				// ServletException.
				throw new ServletException(ErrorMsgManager.getLocalizedString(JeusMessage_WebContainer8._8409, "WebServiceServlet"), t);
			}
		}
	}
	
	public String getName()
	{
		return "jeus.servlet.servlets.WebServiceServlet";
	}

	public String getClassName()
	{
		return getName();
	}

	public boolean isResourceServlet()
	{
		return false;
	}

	public void execute( HttpServletRequestImpl request, HttpServletResponseImpl response)
														throws ServletException, IOException
	{
		executeServlet(request, response);
	}

	public void executeServlet( ServletRequest request, ServletResponse response)
		throws ServletException, IOException
	{
		initServlet();
		servlet.service(request, response);
	}

	public ServletManager getServletManager()
	{
		// Unlike the JSP wrapper, this wrapper has no servlet manager and returns null.
		return null;
	}
}
