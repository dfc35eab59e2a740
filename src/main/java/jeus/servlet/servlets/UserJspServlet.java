/*
 * Runs a JSP chosen from the request path instead of a fixed servlet. execute handles direct
 * requests. It tags the request as a REQUEST dispatch and passes it to a matching filter chain,
 * which is given this object as its target. If no chain exists, execute resolves the JSP itself.
 * executeServlet handles the dispatched path. For includes it takes the target URI from the
 * include attributes. Otherwise it joins servlet path and path info, and under prefix mapping it
 * folds the path info into the servlet path of the underlying HttpServletRequestImpl. Both paths
 * pass the URI to ServletManager.addJsp and run the wrapper it returns.
 */
package jeus.servlet.servlets;

import java.io.IOException;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletRequestWrapper;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import jeus.servlet.engine.Context;
import jeus.servlet.engine.ExecutionWrapper;
import jeus.servlet.engine.HttpServletRequestImpl;
import jeus.servlet.engine.HttpServletResponseImpl;
import jeus.servlet.engine.RequestUtil;
import jeus.servlet.engine.ServletManager;
import jeus.servlet.filter2.FilterChainImpl;
import jeus.servlet.filter2.FilterFactory;
import jeus.servlet.jsp.JspServletWrapper;
import jeus.util.ErrorMsgManager;
import jeus.util.message.JeusMessage_WebContainer8;

public class UserJspServlet implements ExecutionWrapper
{
	private ServletManager servletManager = null;
	private Context context;
	/**
	 * When true, the JSP URI is servlet path plus path info. For example, "/jsp" and "/a.jsp" give
	 * "/jsp/a.jsp".
	 */
	private boolean prefixMapping;

	public UserJspServlet(Context context, ServletManager servletManager, boolean prefixMapping)
	{
		this.context = context;
		this.servletManager = servletManager;
		this.prefixMapping = prefixMapping;
	}

	/**
	 * This replaces the manager given to the constructor with the one from the config's context,
	 * which must be a Context. The local context shadows the field, so the field is not changed.
	 */
	public void init(ServletConfig config) throws ServletException
	{
		Context context = (Context)config.getServletContext();
		servletManager = context.getServletManager();
	}

	public String getName()
	{
		return "jeus.servlet.servlets.UserJspServlet";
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
		// executeServlet reads these attributes to tell a plain request from a forward or include.
		request.setAttribute("jeus.web.DISPATCHER_TYPE", FilterFactory.REQUEST_INTEGER);
		request.setAttribute("jeus.web.DISPATCHER_REQUEST_PATH", request.getLookupPath());

		FilterFactory factory = FilterFactory.getInstance();
		// A null chain means no filter matched this request.
		FilterChainImpl filterChain = factory.createFilterChain(request, this);
		try
		{
			if(filterChain != null)
			{
				filterChain.doFilter(request, response);
				// Returning here still reaches the finally block, so the chain is released.
				return;
			}

			if (context.enableJSP())
			{
				String jspUri = null;
				String pathInfo = request.getPathInfo();
				String servletPath = request.getServletPath();

				if (prefixMapping && pathInfo != null)
				{
					jspUri = servletPath+pathInfo;
					
					// After this rewrite, the JSP sees the full URI as its servlet path and null
					// path info.
					HttpServletRequestImpl orgreq = getOriginalRequest(request);
					if(orgreq != null)
					{
						orgreq.setServletPath(jspUri);
						orgreq.setPathInfo(null);
					}
				}
				else
				{
					jspUri = servletPath;
				}
		
				String jspName = null;
				
				// The lowercased name serves as the lookup key, while the URI keeps its original
				// case for locating the page.
				if (JspServletWrapper.FILENAME_IGNORECASE)
				{
					jspName = jspUri.toLowerCase();
				}
				else
				{
					jspName = jspUri;
				}

				ExecutionWrapper wrapper = servletManager.addJsp(jspName, jspUri, null);
				// When addJsp returns null, nothing is written to the response.
				if (wrapper != null)
				{
					wrapper.executeServlet(request, response);
				}
			}
			else
			{
				response.sendError(HttpServletResponse.SC_SERVICE_UNAVAILABLE, ErrorMsgManager.getLocalizedString(JeusMessage_WebContainer8._8401));
			}
		}
		finally
		{
			if( filterChain != null)
				filterChain.release();
		}
	}

	public void executeServlet( ServletRequest req, ServletResponse res)
		throws ServletException, IOException
	{
		javax.servlet.http.HttpServletRequest request = null;
		javax.servlet.http.HttpServletResponse response = null;

		// Non-HTTP request or response objects are reported as a ServletException.
		try
		{
			request = (javax.servlet.http.HttpServletRequest)req;
			response = (javax.servlet.http.HttpServletResponse)res;
		}
		catch (ClassCastException e)
		{
			throw new ServletException(ErrorMsgManager.getLocalizedString(JeusMessage_WebContainer8._8403));
		}

		
		if (!context.enableJSP())
		{
			response.sendError(HttpServletResponse.SC_SERVICE_UNAVAILABLE, ErrorMsgManager.getLocalizedString(JeusMessage_WebContainer8._8404));
			return;
		}

		String jspUri = null;
		String pathInfo = request.getPathInfo();
		String servletPath = request.getServletPath();

		// DISPATCHER_TYPE can be null in some cases; the error type (8) is used then
		int dispatchType = 8;
		Integer disInt = (Integer)req.getAttribute("jeus.web.DISPATCHER_TYPE");

		if(disInt != null)
			dispatchType = disInt.intValue();

		// 4: include dispatch
		if ( dispatchType == FilterFactory.INCLUDE )
		{
			// In an include, the request's own path belongs to the outer page, so the target comes
			// from the include attribute with the context path removed.
			String includeUri = (String)request.getAttribute("javax.servlet.include.request_uri");
			String _cpath = (String)request.getAttribute("javax.servlet.include.context_path");
			
			includeUri = RequestUtil.removeContextPathFromRequestURI(_cpath, includeUri);
			if (includeUri == null)
			{
				throw new ServletException(ErrorMsgManager.getLocalizedString(JeusMessage_WebContainer8._8407));
			}

			jspUri = includeUri;

			// For includes, the request's path fields stay as they are and the include attributes
			// are rewritten instead. The URI used is the include URI whether or not prefix mapping
			// applies.
			if (prefixMapping && pathInfo != null)
			{
				HttpServletRequestImpl orgreq = getOriginalRequest(request);
				if(orgreq != null)
				{
					orgreq.setAttribute("javax.servlet.include.servlet_path", servletPath+pathInfo);
					orgreq.setAttribute("javax.servlet.include.path_info", null);
				}
			}
		}
		else
		{
			if (prefixMapping && pathInfo != null)
			{
				jspUri = servletPath+pathInfo;
					
				HttpServletRequestImpl orgreq = getOriginalRequest(request);
				if(orgreq != null)
				{
					orgreq.setServletPath(jspUri);
					orgreq.setPathInfo(null);
				}
			}
			else
			{
				jspUri = servletPath;
			}
		}
		
		String jspName = null;
		
		if (JspServletWrapper.FILENAME_IGNORECASE)
		{
			jspName = jspUri.toLowerCase();
		}
		else
		{
			jspName = jspUri;
		}

		ExecutionWrapper wrapper = servletManager.addJsp(jspName, jspUri, null);
		// ServletException and IOException pass through unchanged. Any other throwable, runtime
		// errors included, is wrapped with the JSP URI in the message.
		try
		{
			wrapper.executeServlet(request, response);
		}
		catch (ServletException se)
		{
			throw se;
		}
		catch (IOException ioe)
		{
			throw ioe;
		}
		catch (Throwable t)
		{
			throw new ServletException(ErrorMsgManager.getLocalizedString(JeusMessage_WebContainer8._8402, jspUri), t);
		}
	}

	public ServletManager getServletManager()
	{
		return servletManager;		
	}

	// unwraps request wrappers added by previous filters to find the original HttpServletRequestImpl
	private HttpServletRequestImpl getOriginalRequest(HttpServletRequest request) throws ServletException
	{
		if(request instanceof HttpServletRequestImpl)
			return (HttpServletRequestImpl)request;
		if(! (request instanceof ServletRequestWrapper))
			return null;

		// Unwraps layer by layer and returns the first HttpServletRequestImpl. A non-wrapper layer
		// that is not the container's request type raises ServletException. A top-level request
		// that is neither type, or a chain ending in null, gives null.
		ServletRequest tmp = ((ServletRequestWrapper)request).getRequest();
		while(tmp != null)
		{
			if(tmp instanceof HttpServletRequestImpl)
				return (HttpServletRequestImpl)tmp;
			if( ! (tmp instanceof ServletRequestWrapper))
				throw new ServletException(ErrorMsgManager.getLocalizedString(JeusMessage_WebContainer8._8408));
			tmp = ((ServletRequestWrapper)tmp).getRequest();
		}
			
		return null;
	}
}
