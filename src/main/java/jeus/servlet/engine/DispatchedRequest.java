package jeus.servlet.engine;

import java.io.UnsupportedEncodingException;
import java.util.Hashtable;

import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletRequestWrapper;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpUtils;

import jeus.servlet.property.PropertyUtil;
import jeus.servlet.property.WebProperties;

/**
 * Base for dispatch request handling. It finds the container's own request beneath any application
 * wrappers so that its query string and parameters can be changed.
 */
abstract class DispatchedRequest {
    protected HttpServletRequestImpl orgreq;
    protected HttpServletRequest req;

    protected String savedQueryString;
    protected Hashtable savedParameters;

    protected boolean isGetNamedDispatcher = false;

    DispatchedRequest(HttpServletRequest req) throws ServletException {
        this.req = req;
        findOriginalRequest(req);
    }

    /**
     * This method searches for the original request.
     *
     * @param req the servlet request.
     * @exception ServletException request servlet exception
     */
    private void findOriginalRequest(ServletRequest req)
            throws ServletException {
        ServletRequest temp = null;

        // No wrapping, so the given request is the container request.
        if (req instanceof HttpServletRequestImpl) {
            this.orgreq = (HttpServletRequestImpl) req;
            return;
        }

        try {
            // A ClassCastException means the request is neither the container type nor a wrapper.
            // The fallback requires the current thread to be a RequestProcessor, otherwise the
            // cast below throws.
            temp = ((ServletRequestWrapper) req).getRequest();
        } catch (ClassCastException cce) {
            // The last wrapped request is an instance of HttpServletRequest
            // which is not provided by JEUS,
            // so find the original request via Thread.currentThread()
            RequestProcessor proc = (RequestProcessor) Thread.currentThread();
            this.orgreq = proc.getRequest();

            return;
        }

        // Check if the current request is an instance of
        // HttpServletRequestImpl or not recursively.
        while (true) {
            if (temp instanceof HttpServletRequestImpl) {
                this.orgreq = (HttpServletRequestImpl) temp;

                return;
            }

            if (!(temp instanceof ServletRequestWrapper)) {
                // The last wrapped request is an instance of HttpServletRequest
                // which is not provided by JEUS,
                // so find the original request via Thread.currentThread()
                RequestProcessor proc = (RequestProcessor) Thread
                        .currentThread();
                this.orgreq = proc.getRequest();
                return;
            }

            temp = ((ServletRequestWrapper) temp).getRequest();
        }
    }

    /**
     * This method changes the query string and parameters of the original
     * request. The parameters parsed from the given query string are merged
     * with a copy of the saved parameters.
     *
     * @param query query string.
     */
    protected final void setQueryString(String query) {
        WebProperties props = PropertyUtil.getContextProperties();

        // if query is null, the old query string is maintained.
        // set query string
        if ((query != null)
                && (props.TOMCAT_COMPATIBLE_QUERY_STRING.value == false)) {
            orgreq.setQueryString(query);
        }

        // set query parameters
        if (query != null && query.trim().length() > 0) {
            Hashtable newParams = null;

            if (props.URL_ENCODE_JSP_PARAM.value) {
                try {
                    newParams = RequestUtil.parseQueryString(query,
                            orgreq.getRequestEncoding());
                } catch (UnsupportedEncodingException e) {
                    newParams = HttpUtils.parseQueryString(query);
                }
            } else {
                newParams = HttpUtils.parseQueryString(query);
            }

            // Merging into a clone keeps savedParameters unchanged for restore. savedParameters
            // must be set before this call.
            Hashtable oldParams = (Hashtable) savedParameters.clone();
            Hashtable resultParams = RequestUtil.mergeParameters(newParams,
                    oldParams);
            orgreq.setParameter(resultParams);
        }
    }

    /**
     * This method returns the request.
     *
     * @param contextPath parameter is context path.
     * @param url string of url.
     * @param pathInfo path information.
     * @param queryString query string.
     * @param method method of path.
     * @return http request servlet.
     */
    abstract HttpServletRequest getRequest(final String contextPath,
            final String url, final String pathInfo, final String queryString,
            final String method);

    /**
     * This method restores the request.
     */
    abstract void restore();
}
