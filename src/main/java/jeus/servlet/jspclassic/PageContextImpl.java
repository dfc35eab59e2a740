/*
 * Holds the state of one request to a page of the classic engine. initialize binds the servlet,
 * its config and context, the request, the response and an optional session, builds a buffered
 * writer over the response and stores the implicit objects as page attributes; release flushes
 * that writer and clears every field. Attribute calls send page scope to a local Hashtable and the
 * other scopes to the request, the session or the servlet context. pushBody and popBody keep a
 * stack of writers, so custom tag bodies capture output and the OUT attribute always names the
 * current writer.
 */
package jeus.servlet.jspclassic;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Stack;

import javax.servlet.RequestDispatcher;
import javax.servlet.Servlet;
import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;
import javax.servlet.jsp.JspFactory;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.PageContext;
import javax.servlet.jsp.el.ExpressionEvaluator;
import javax.servlet.jsp.el.VariableResolver;
import javax.servlet.jsp.tagext.BodyContent;

import org.apache.commons.el.ExpressionEvaluatorImpl;
import org.apache.commons.el.VariableResolverImpl;
import org.apache.jasper.runtime.BodyContentImpl;
import org.apache.jasper.runtime.JspRuntimeLibrary;
import org.apache.jasper.runtime.JspWriterImpl;

/**
 * The page context of a page compiled by the classic JSP engine: the page's implicit objects, its
 * attributes in the four scopes, its buffered writer and the bodies of its custom tags, include,
 * forward and the error page.
 */
public class PageContextImpl extends PageContext {

    /** The page's writer over the response; release writes out what it still holds. */
    private static class PageWriter extends JspWriterImpl {
        PageWriter(ServletResponse response, int bufferSize, boolean autoFlush) {
            super(response, bufferSize, autoFlush);
        }

        /**
         * Lets release reach flushBuffer of JspWriterImpl, which writes the buffered page output
         * to the response.
         */
        void flushOut() throws IOException {
            flushBuffer();
        }
    }

    private JspFactory factory;

    private Servlet servlet;
    private ServletConfig config;
    private ServletContext context;
    private ServletRequest request;
    private ServletResponse response;
    private HttpSession session;
    private String errorPageURL;

    /**
     * Page scope, seeded with the implicit objects; a Hashtable refuses null keys and values, so a
     * null value has to mean removal here.
     */
    private Hashtable attributes = new Hashtable(16);

    /**
     * Always the writer over the response, even while out is a pushed body; release flushes this
     * one, so output still held in bodies that were never popped is lost.
     */
    private PageWriter baseOut;
    private JspWriter out;
    /**
     * One entry per pushBody not yet matched by popBody, each being the writer that was current
     * before that push.
     */
    private Stack writers = new Stack();

    PageContextImpl(JspFactory factory) {
        this.factory = factory;
    }

    public void initialize(Servlet servlet, ServletRequest request, ServletResponse response, String errorPageURL,
            boolean needsSession, int bufferSize, boolean autoFlush) throws IOException {
        this.servlet = servlet;
        this.config = servlet.getServletConfig();
        this.context = config.getServletContext();
        this.request = request;
        this.response = response;
        this.errorPageURL = errorPageURL;
        // getSession() with no argument creates a session when none exists, so a session is
        // missing afterwards only for a request that is not an HttpServletRequest.
        if (needsSession && request instanceof HttpServletRequest)
            session = ((HttpServletRequest) request).getSession();
        if (needsSession && session == null)
            throw new IllegalStateException("page needs a session and none can be created");

        // bufferSize and autoFlush set when the buffer's content reaches the response: on overflow
        // when autoFlush is set, and otherwise on release or an explicit flush.
        baseOut = new PageWriter(response, bufferSize, autoFlush);
        out = baseOut;

        attributes.put(OUT, out);
        attributes.put(REQUEST, request);
        attributes.put(RESPONSE, response);
        attributes.put(PAGE, servlet);
        attributes.put(CONFIG, config);
        attributes.put(PAGECONTEXT, this);
        attributes.put(APPLICATION, context);
        if (session != null)
            attributes.put(SESSION, session);
        // Picks up the exception that handlePageException of a failing page stored in the request
        // before forwarding here, so the error page sees it in page scope.
        Object exception = request.getAttribute(EXCEPTION);
        if (exception != null)
            attributes.put(EXCEPTION, exception);
    }

    public void release() {
        try {
            // Only baseOut is flushed; an IOException means the response cannot be written any
            // more, so it is ignored and the rest of the cleanup still runs.
            baseOut.flushOut();
        } catch (IOException e) {
            // the client is gone: nothing more can be sent
        }
        servlet = null;
        config = null;
        context = null;
        request = null;
        response = null;
        session = null;
        errorPageURL = null;
        baseOut = null;
        out = null;
        writers.clear();
        attributes.clear();
    }

    public Object getAttribute(String name) {
        return attributes.get(name);
    }

    public Object getAttribute(String name, int scope) {
        switch (scope) {
        case PAGE_SCOPE:
            return attributes.get(name);
        case REQUEST_SCOPE:
            return request.getAttribute(name);
        case SESSION_SCOPE:
            return checkedSession().getAttribute(name);
        case APPLICATION_SCOPE:
            return context.getAttribute(name);
        default:
            throw new IllegalArgumentException("invalid scope " + scope);
        }
    }

    /**
     * Page scope only; null removes, since a Hashtable cannot hold it.
     */
    public void setAttribute(String name, Object value) {
        if (value == null)
            attributes.remove(name);
        else
            attributes.put(name, value);
    }

    public void setAttribute(String name, Object value, int scope) {
        // A null value turns into removal from that scope, so session scope without a session
        // still throws.
        if (value == null) {
            removeAttribute(name, scope);
            return;
        }
        switch (scope) {
        case PAGE_SCOPE:
            attributes.put(name, value);
            break;
        case REQUEST_SCOPE:
            request.setAttribute(name, value);
            break;
        case SESSION_SCOPE:
            checkedSession().setAttribute(name, value);
            break;
        case APPLICATION_SCOPE:
            context.setAttribute(name, value);
            break;
        default:
            throw new IllegalArgumentException("invalid scope " + scope);
        }
    }

    public void removeAttribute(String name, int scope) {
        switch (scope) {
        case PAGE_SCOPE:
            attributes.remove(name);
            break;
        case REQUEST_SCOPE:
            request.removeAttribute(name);
            break;
        case SESSION_SCOPE:
            checkedSession().removeAttribute(name);
            break;
        case APPLICATION_SCOPE:
            context.removeAttribute(name);
            break;
        default:
            throw new IllegalArgumentException("invalid scope " + scope);
        }
    }

    /**
     * Removes the attribute from every scope.
     */
    public void removeAttribute(String name) {
        // Unlike the scoped removeAttribute, a missing session is skipped here instead of
        // throwing.
        attributes.remove(name);
        request.removeAttribute(name);
        if (session != null)
            session.removeAttribute(name);
        context.removeAttribute(name);
    }

    /**
     * The first scope, from page to application, that holds the name; 0 when none does.
     */
    public int getAttributesScope(String name) {
        // Scopes are checked in order page, request, session, application, and the first hit wins:
        // a name set in both request and application scope gives REQUEST_SCOPE.
        if (attributes.get(name) != null)
            return PAGE_SCOPE;
        if (request.getAttribute(name) != null)
            return REQUEST_SCOPE;
        if (session != null && session.getAttribute(name) != null)
            return SESSION_SCOPE;
        if (context.getAttribute(name) != null)
            return APPLICATION_SCOPE;
        return 0;
    }

    public Object findAttribute(String name) {
        int scope = getAttributesScope(name);
        // Looks the value up a second time in the scope found; 0 means no scope has it, so null is
        // returned.
        return scope == 0 ? null : getAttribute(name, scope);
    }

    public Enumeration getAttributeNamesInScope(int scope) {
        switch (scope) {
        case PAGE_SCOPE:
            return attributes.keys();
        case REQUEST_SCOPE:
            return request.getAttributeNames();
        case SESSION_SCOPE:
            return checkedSession().getAttributeNames();
        case APPLICATION_SCOPE:
            return context.getAttributeNames();
        default:
            throw new IllegalArgumentException("invalid scope " + scope);
        }
    }

    private HttpSession checkedSession() {
        // Session-scope calls throw when the page has no session, because it was initialized
        // without needsSession or over a non-HTTP request.
        if (session == null)
            throw new IllegalStateException("page has no session");
        return session;
    }

    public JspWriter getOut() {
        return out;
    }

    /**
     * A new body for a custom tag; the page writes into it until popBody.
     */
    public BodyContent pushBody() {
        // The current writer is saved first, so nested tags stack up: page, then body A, then body
        // B; each popBody returns to the one before.
        writers.push(out);
        BodyContent body = new BodyContentImpl(out);
        out = body;
        attributes.put(OUT, out);
        return body;
    }

    public JspWriter popBody() {
        // java.util.Stack throws EmptyStackException when popBody is called more often than
        // pushBody.
        out = (JspWriter) writers.pop();
        attributes.put(OUT, out);
        return out;
    }

    public HttpSession getSession() {
        return session;
    }

    public Object getPage() {
        return servlet;
    }

    public ServletRequest getRequest() {
        return request;
    }

    public ServletResponse getResponse() {
        return response;
    }

    public Exception getException() {
        Object t = request.getAttribute(EXCEPTION);
        // An Exception is returned as is; any other Throwable, such as an Error, comes back
        // wrapped in a ServletException.
        if (t instanceof Exception)
            return (Exception) t;
        return t == null ? null : new ServletException((Throwable) t);
    }

    public ServletConfig getServletConfig() {
        return config;
    }

    public ServletContext getServletContext() {
        return context;
    }

    public ExpressionEvaluator getExpressionEvaluator() {
        // A new evaluator on every call, so nothing is cached across calls on this context.
        return new ExpressionEvaluatorImpl();
    }

    public VariableResolver getVariableResolver() {
        return new VariableResolverImpl(this);
    }

    /**
     * Drops what the page has written so far and hands the request to the page at the path,
     * relative to this page unless it starts with '/'.
     */
    public void forward(String relativeUrlPath) throws ServletException, IOException {
        // Drops the buffered output before dispatching; JspWriter.clear throws an IOException once
        // part of the buffer has already been flushed to the client.
        out.clear();
        // The path is made context-relative from the current request, so "err.jsp" resolves next
        // to this page and "/err.jsp" against the context root.
        String path = JspRuntimeLibrary.getContextRelativePath(request, relativeUrlPath);
        RequestDispatcher rd = context.getRequestDispatcher(path);
        if (rd == null)
            throw new ServletException("no resource at " + path);
        rd.forward(request, response);
    }

    public void include(String relativeUrlPath) throws ServletException, IOException {
        include(relativeUrlPath, true);
    }

    /**
     * Writes the output of the page at the path into this page's writer, after writing out what
     * the page holds when flush is set.
     */
    public void include(String relativeUrlPath, boolean flush) throws ServletException, IOException {
        // The flag decides whether this page's buffered output is written out before the included
        // output follows it.
        JspRuntimeLibrary.include(request, response, relativeUrlPath, out, flush);
    }

    public void handlePageException(Exception e) throws ServletException, IOException {
        handlePageException((Throwable) e);
    }

    /**
     * Forwards to the page's error page with the exception, or throws it on when the page has
     * none.
     */
    public void handlePageException(Throwable t) throws ServletException, IOException {
        if (t == null)
            throw new NullPointerException("null Throwable");
        // An empty errorPageURL counts as no error page.
        if (errorPageURL != null && !errorPageURL.equals("")) {
            // Both the JSP exception attribute and the standard servlet error attributes are set,
            // so the error page's initialize and getException find the throwable.
            request.setAttribute(EXCEPTION, t);
            request.setAttribute("javax.servlet.error.exception", t);
            if (request instanceof HttpServletRequest)
                request.setAttribute("javax.servlet.error.request_uri", ((HttpServletRequest) request).getRequestURI());
            request.setAttribute("javax.servlet.error.servlet_name", config.getServletName());
            forward(errorPageURL);
            return;
        }
        // With no error page, IOException, ServletException and unchecked exceptions are rethrown
        // as they are; any other Throwable, including an Error, is wrapped in a ServletException.
        if (t instanceof IOException)
            throw (IOException) t;
        if (t instanceof ServletException)
            throw (ServletException) t;
        if (t instanceof RuntimeException)
            throw (RuntimeException) t;
        throw new ServletException(t);
    }
}
