/*
 * Makes the wrapped request look like the forward target for the duration of a forward. getRequest
 * saves the request's path fields and context, writes the target's values over them, and records
 * the javax.servlet.forward attributes. restore puts the saved values back, so it must follow
 * getRequest. Named dispatches skip the path rewrite and swap only the context.
 */
package jeus.servlet.engine;

import java.util.Hashtable;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;

final class ForwardedRequest extends DispatchedRequest
{
	private String savedRequestURI = null;
	private String savedContextPath = null;
	private String savedServletPath = null;
	private String savedPathInfo = null;
	private String savedLookupPath = null;
	private Context savedContext = null;

	private Context ctx = null;

	ForwardedRequest(HttpServletRequest req, Context ctx, boolean isGetNamedDispatcher) throws ServletException {
		super(req);
		this.isGetNamedDispatcher = isGetNamedDispatcher;
		this.ctx = ctx;
	}

	/**
	 * Saving and overwriting happen on the same orgreq, so the saved fields are only meaningful
	 * until restore runs.
	 */
	HttpServletRequest getRequest(String ctxPath, String path, String query, String spath, String ppath) {
		if (!isGetNamedDispatcher) {
			savedLookupPath = orgreq.getLookupPath();

			savedRequestURI = orgreq.getRequestURI();
			savedServletPath = orgreq.getServletPath();
			savedPathInfo = orgreq.getPathInfo();
			savedQueryString = orgreq.getQueryString();
			savedParameters = new Hashtable<String, String[]>();
			savedParameters.putAll(orgreq.getParameterMap());
			savedContextPath = orgreq.getContextPath();
			
			orgreq.setLookupPath(path);
			orgreq.setServletPath(spath);
			orgreq.setPathInfo(ppath);
			orgreq.setContextPath(ctxPath);
				
			// With a null ctxPath the request URI is left as it was. With "/" it becomes the path
			// alone. Otherwise it is the two joined, e.g. "/app" and "/a.jsp" give "/app/a.jsp".
			if (ctxPath != null) {
				if (ctxPath.equals("/")) {
					orgreq.setRequestURI(path);
				} else {
					orgreq.setRequestURI(ctxPath + path);
				}
			}
			
			setQueryString(query);
			
			// The null check keeps the values of the first forward when forwards are chained.
			if (orgreq.getAttribute("javax.servlet.forward.request_uri") == null) {
				orgreq.setAttribute("javax.servlet.forward.request_uri", savedRequestURI);
				orgreq.setAttribute("javax.servlet.forward.context_path", savedContextPath);		
				orgreq.setAttribute("javax.servlet.forward.servlet_path", savedServletPath);
				orgreq.setAttribute("javax.servlet.forward.path_info", savedPathInfo);
				orgreq.setAttribute("javax.servlet.forward.query_string", savedQueryString);
			}
		}
		
		// The context swap happens for named and path dispatches alike, matching the unconditional
		// restore at the end of restore().
		savedContext = orgreq.getContext();
		orgreq.setContext(ctx);
		
		// Only a present type other than 1 is replaced by 2. The recorded path joins the non-null
		// parts, e.g. "/svc" and "/info" give "/svc/info".
		Integer disInt = (Integer) orgreq.getAttribute("jeus.web.DISPATCHER_TYPE");
		if (disInt != null && disInt.intValue() != 1) {
			orgreq.setAttribute("jeus.web.DISPATCHER_TYPE", new Integer(2));
			String requestPath = "";
			if (spath != null) {
				requestPath = requestPath + spath;
			}
			if (ppath != null) {
				requestPath = requestPath + ppath;
			}
			
			orgreq.setAttribute("jeus.web.DISPATCHER_REQUEST_PATH", requestPath);
		}
		
		return req;
	}

	void restore() {
		if (!isGetNamedDispatcher) {
			orgreq.setRequestURI(savedRequestURI);
			orgreq.setContextPath(savedContextPath);
			orgreq.setServletPath(savedServletPath);
			orgreq.setPathInfo(savedPathInfo);
			orgreq.setQueryString(savedQueryString);
			orgreq.setParameter(savedParameters);
	
			orgreq.setLookupPath(savedLookupPath);
		}
		
		orgreq.setContext(savedContext);
	}
}
