/*
 * Adapts the original request for a RequestDispatcher include. getRequest saves the current
 * javax.servlet.include.* attributes, sets new values from the target's context path, path,
 * servlet path, path info and query string, and returns the wrapped request. restore writes back
 * only the attributes that getRequest replaced, along with the saved query string and parameters.
 * For a named dispatcher, the include attributes are left alone and only the dispatcher type and
 * request path attributes are set. The set* flags link the two calls, so restore must follow
 * getRequest on the same instance.
 */
package jeus.servlet.engine;

import java.util.Hashtable;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;

/** 
 * This class is used in RequestDispatcher 
 */

final class IncludedRequest extends DispatchedRequest {

  private String oldRequestURI = null;
  private String oldContextPath = null;
  private String oldServletPath = null;
  private String oldPathInfo = null;
  private String oldQueryString = null;

  /**
   * These flags record which attributes getRequest overwrote. restore touches only those, writing
   * back the saved value even when it is null.
   */
  private boolean setRequestURI = false;
  private boolean setContextPath = false;
  private boolean setServletPath = false;
  private boolean setPathInfo = false;
  private boolean setQueryString = false;

  IncludedRequest(HttpServletRequest req, boolean isGetNamedDispatcher) throws ServletException
  {
    super(req);
    this.isGetNamedDispatcher = isGetNamedDispatcher;
  }

  HttpServletRequest getRequest(String ctxPath, String path, String query, String spath, String ppath)
  {
    if (!isGetNamedDispatcher) {
      // if nameddispatcher, donot need to set request Uri & query string
      String requestURI = null;
      // A root context path is not doubled. For example, "/" with "/a.jsp" gives "/a.jsp", and
      // "/app" gives "/app/a.jsp". A null context path sets no request URI attribute.
      if (ctxPath != null) {
        if (ctxPath.equals("/"))
          requestURI = path;
        else
          requestURI = ctxPath + path;
      }
      
      if (requestURI != null) {
        setRequestURI = true;
        oldRequestURI = (String)orgreq.getAttribute(
          "javax.servlet.include.request_uri");
        orgreq.setAttribute("javax.servlet.include.request_uri", requestURI);
      }
      if (ctxPath != null) {
        setContextPath = true;
        oldContextPath = (String) orgreq.getAttribute(
          "javax.servlet.include.context_path");
        orgreq.setAttribute("javax.servlet.include.context_path", ctxPath);
      }
      if (spath != null) { 
        setServletPath = true;
        oldServletPath = (String) orgreq.getAttribute(
          "javax.servlet.include.servlet_path");
        orgreq.setAttribute("javax.servlet.include.servlet_path", spath);
      }
      if (ppath != null)
      {
        setPathInfo = true;
        oldPathInfo = (String) orgreq.getAttribute(
          "javax.servlet.include.path_info");
        orgreq.setAttribute("javax.servlet.include.path_info", ppath);
      }
      if (query != null) {
        setQueryString = true;
        oldQueryString = (String) orgreq.getAttribute(
          "javax.servlet.include.query_string");
        orgreq.setAttribute("javax.servlet.include.query_string", query);
        // The current query string and parameter map are copied before setQueryString replaces
        // them, so restore can bring both back.
        savedQueryString = orgreq.getQueryString();
        savedParameters = new Hashtable();
        savedParameters.putAll(orgreq.getParameterMap());
        setQueryString(query);
      }
    }
    orgreq.setAttribute("jeus.web.DISPATCHER_TYPE", new Integer(4));

    // request path seen by the dispatcher: servlet path followed by path info
    String requestPath = "";
    // The servlet path is followed by the path info. For example, "/servlet" and "/x" give
    // "/servlet/x", and both null give an empty string.
    if (spath != null) 
      requestPath += spath;
    if (ppath != null) 
      requestPath += ppath;
    orgreq.setAttribute("jeus.web.DISPATCHER_REQUEST_PATH", requestPath);

    return this.req;
  }

  void restore()
  {
    // restore leaves the dispatcher type and dispatcher request path attributes as getRequest set
    // them.
    if (!isGetNamedDispatcher) {
      if (setRequestURI)
        orgreq.setAttribute(
          "javax.servlet.include.request_uri", oldRequestURI);
      if (setContextPath)
        orgreq.setAttribute(
          "javax.servlet.include.context_path", oldContextPath);
      if (setServletPath)
        orgreq.setAttribute(
          "javax.servlet.include.servlet_path", oldServletPath);
      if (setPathInfo)
        orgreq.setAttribute(
          "javax.servlet.include.path_info", oldPathInfo);
      if (setQueryString) {
        // restore the query string and parameters replaced by the include
        orgreq.setAttribute(
          "javax.servlet.include.query_string", oldQueryString);
        // The original query string and parameters are reinstated from the snapshot taken in
        // getRequest.
        orgreq.setQueryString(savedQueryString);
        orgreq.setParameter(savedParameters);
      }
    }
  }
}
