/*
 * Sends a request to another servlet by forward or include, finding the target either by servlet
 * name or by a context-relative path. Each public entry casts to the HTTP types and looks up an
 * ExecutionWrapper in the Context. It wraps the request and response, then calls
 * processCommonRequestDispatcher, which switches to the web application's loader context and runs
 * the filter chain or the servlet itself. The wrapped request is restored after every outcome;
 * forward closes its response only on success, while include restores its response instead.
 */
package jeus.servlet.engine;

import java.io.FileNotFoundException;
import java.io.IOException;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import jeus.servlet.filter2.FilterChainImpl;
import jeus.servlet.filter2.FilterFactory;
import jeus.servlet.loader.WebAppContextSwitch;
import jeus.servlet.property.PropertyUtil;
import jeus.servlet.property.WebProperties;
import jeus.util.ErrorMsgManager;
import jeus.util.message.JeusMessage_WebContainer1;
import jeus.util.message.JeusMessage_WebContainer2;

public class RequestDispatcherImpl implements RequestDispatcher {

	private Context context = null;

	private String path = null;

	/**
	 * Text after the first '?' given to setPath; left untouched when the path has no '?'.
	 */
	private String queryString = null;

	/**
	 * When non-null, the target is looked up by this name and path is not used for lookup.
	 */
	private String name = null;

	RequestDispatcherImpl(Context context) {
		this.context = context;
	}

	/**
	 * Path must not be null.
	 */
	void setPath(String path) {
		// Example: "/x.jsp?a=1" has '?' at index 6, so path becomes removeDotDot("/x.jsp") and
		// queryString becomes "a=1"; a trailing "?" gives an empty query string.
		int separator = path.indexOf("?");
		if (separator < 0) {
			this.path = RequestUtil.removeDotDot(path);
		}
		// split off the query string
		else {
			this.path = RequestUtil.removeDotDot(path.substring(0, separator));
			int pathlen = path.length();
			if (separator < pathlen)
				queryString = path.substring(separator + 1);
		}
	}

	void setName(String name) {
		this.name = name;
	}

	public void forward(ServletRequest req, ServletResponse resp) throws ServletException, IOException {
		HttpServletRequest request = null;
		HttpServletResponse response = null;
		try {
			request = (HttpServletRequest) req;
			response = (HttpServletResponse) resp;
		} catch (ClassCastException e) {
			throw new ServletException(ErrorMsgManager.getLocalizedString(JeusMessage_WebContainer2._3459));
		}

		// A committed response cannot be forwarded; otherwise buffered output is discarded so only
		// the target's output is sent.
		if (response.isCommitted()) {
			throw new IllegalStateException(ErrorMsgManager.getLocalizedString(JeusMessage_WebContainer2._3471));
		}

		// reset response buffer before forwarding
		response.resetBuffer();

		ExecutionWrapper wrapper = null;
		boolean isGetNamedDispatcher = false;

		ServletMapper servletMapper = null;
		String servletPath = null;
		String pathInfo = null;

		// Named lookup wins over path lookup; for named dispatch servletPath and pathInfo stay
		// null.
		if (name != null) {
			wrapper = context.getServletByName(name);
			isGetNamedDispatcher = true;
		} else {
			servletMapper = context.getServletByPath(path);
			if (servletMapper != null) {
				servletPath = servletMapper.getServletPath();
				pathInfo = servletMapper.getPathInfo();
				wrapper = servletMapper.getExecutionWrapper();
			}
		}

		// No matching servlet is reported as FileNotFoundException carrying the name or path.
		if (wrapper == null) {
			if (name != null) {
				throw new FileNotFoundException(ErrorMsgManager.getLocalizedString(JeusMessage_WebContainer2._3428, name));
			} else {
				throw new FileNotFoundException(ErrorMsgManager.getLocalizedString(JeusMessage_WebContainer2._3428, path));
			}
		}

		// The named flag and context go to the request wrapper, which builds the view the target
		// sees from context path, path, query string, servlet path and path info.
		DispatchedRequest dispreq = new ForwardedRequest(request, context, isGetNamedDispatcher);

		HttpServletRequest freq = dispreq.getRequest(context.getContextPath(), path, queryString, servletPath, pathInfo);
		ForwardedResponse fres = new ForwardedResponse(response, request);

		doForward(wrapper,
              dispreq, freq, fres);
	}

	private void doForward(ExecutionWrapper wrapper, DispatchedRequest dispatchedReq, HttpServletRequest fwdReq, ForwardedResponse fwdRes)
			throws IOException, ServletException {
		// Set only when the target finishes without throwing, so the forwarded response is closed
		// just in that case.
		boolean success = false;
		try {
			processCommonRequestDispatcher(wrapper, fwdReq, fwdRes.getResponse());
			success = true;

		} catch (FileNotFoundException fnfe) {

			// With FORWARD_FILENOTFOUND enabled, a missing resource becomes a 404 with the request
			// URI and the method returns normally; otherwise it is wrapped in a ServletException.
			fnfe.printStackTrace();
			WebProperties props = PropertyUtil.getContextProperties();
			if (props.FORWARD_FILENOTFOUND.value) {
				fwdRes.getResponse().sendError(javax.servlet.http.HttpServletResponse.SC_NOT_FOUND, fwdReq.getRequestURI());
				return;
			}

			throw new ServletException(ErrorMsgManager.getLocalizedString(JeusMessage_WebContainer1._2204, fwdReq.getRequestURI()),
					fnfe);

		} catch (IOException ioe) {

			ioe.printStackTrace();
			throw ioe;

		} catch (ServletException se) {

			se.printStackTrace();
			WebProperties props = PropertyUtil.getContextProperties();
			if (props.FORWARD_FILENOTFOUND.value) {
				// The same property also turns a ServletException whose root cause is
				// FileNotFoundException into a 404; any other ServletException is rethrown.
				if (se.getRootCause() instanceof java.io.FileNotFoundException) {
					fwdRes.getResponse().sendError(javax.servlet.http.HttpServletResponse.SC_NOT_FOUND, fwdReq.getRequestURI());
					return;
				} else {
					throw se;
				}
			}
			se.printStackTrace();
			throw se;

		} catch (Throwable t) {

			t.printStackTrace();
			// Runtime exceptions and errors are wrapped in a ServletException naming the dispatch
			// path.
			throw new ServletException(ErrorMsgManager.getLocalizedString(JeusMessage_WebContainer2._3429, path), t);

		} finally {
			// Runs on every path, including the 404 returns, so the original request state is back
			// before control leaves.
			dispatchedReq.restore();
			if (success)
				fwdRes.closeResponse();
		}
	}

	private void processCommonRequestDispatcher(ExecutionWrapper wrapper, HttpServletRequest request, HttpServletResponse response)
			throws ServletException, FileNotFoundException, IOException {

		// postContextSwitch sits in the outer finally so the switch is undone even when building
		// or running the filter chain fails.
		WebAppContextSwitch.preContextSwitch(context.getContextLoader());
		try {
			FilterFactory ff = FilterFactory.getInstance();

			FilterChainImpl filterChain = null;
			try {
				// A null chain means the servlet is executed directly; release is only called on a
				// chain that was created.
				filterChain = ff.createFilterChain(request, wrapper);
				if (filterChain != null)
					filterChain.doFilter(request, response);
				else
					wrapper.executeServlet(request, response);
			} catch (ServletException se) {
				throw se;

			} catch (FileNotFoundException fne) {
				throw fne;

			} catch (IOException ie) {
				throw ie;
			} finally {
				if (filterChain != null)
					filterChain.release();
			}
		} finally {
			WebAppContextSwitch.postContextSwitch();
		}
	}

	/**
	 * Unlike forward, include neither checks whether the response is committed nor resets its
	 * buffer.
	 */
	public void include(ServletRequest req, ServletResponse resp) throws ServletException, IOException {
		HttpServletRequest request = null;
		HttpServletResponse response = null;
		try {
			request = (HttpServletRequest) req;
			response = (HttpServletResponse) resp;
		} catch (ClassCastException e) {
			throw new ServletException(ErrorMsgManager.getLocalizedString(JeusMessage_WebContainer2._3459));
		}

		ExecutionWrapper wrapper = null;
		boolean isGetNamedDispatcher = false;

		ServletMapper servletMapper = null;
		String servletPath = null;
		String pathInfo = null;

		if (name != null) {
			wrapper = context.getServletByName(name);
			isGetNamedDispatcher = true;
		} else {
			servletMapper = context.getServletByPath(path);
			if (servletMapper != null) {
				servletPath = servletMapper.getServletPath();
				pathInfo = servletMapper.getPathInfo();
				wrapper = servletMapper.getExecutionWrapper();
			}
		}

		if (wrapper == null) {
			if (name != null) {
				throw new FileNotFoundException(ErrorMsgManager.getLocalizedString(JeusMessage_WebContainer2._3430, name));
			} else {
				throw new FileNotFoundException(ErrorMsgManager.getLocalizedString(JeusMessage_WebContainer2._3430, path));
			}
		}

		// IncludedRequest receives only the request and the named flag, not the context.
		DispatchedRequest dispreq = new IncludedRequest(request, isGetNamedDispatcher);

		HttpServletRequest ireq = dispreq.getRequest(context.getContextPath(), path, queryString, servletPath, pathInfo);
		IncludedResponse ires = new IncludedResponse(response);

		doInclude(wrapper, dispreq, ireq, ires);
	}

	private void doInclude(ExecutionWrapper wrapper, DispatchedRequest dispatchedReq, HttpServletRequest incReq, IncludedResponse incRes)
			throws IOException, ServletException {
		// No success flag here: the included response is restored rather than closed, whatever the
		// outcome.
		try {
			processCommonRequestDispatcher(wrapper, incReq, incRes.getResponse());
		} catch (IOException ioe) {

			ioe.printStackTrace();
			throw ioe;

		} catch (ServletException se) {

			se.printStackTrace();
			throw se;

		} catch (Throwable t) {

			t.printStackTrace();
			throw new ServletException(ErrorMsgManager.getLocalizedString(JeusMessage_WebContainer2._3431, path), t);

		} finally {
			dispatchedReq.restore();
			incRes.restore();
		}
	}

	/**
	 * Returns the path without its query string, or null if setPath was never called.
	 */
	public String getPath() {
		return path;
	}
}
