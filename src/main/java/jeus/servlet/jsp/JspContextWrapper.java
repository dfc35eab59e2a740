/*
 * Makes a JspContext usable as a PageContext by holding page-scope attributes in a table of its
 * own and sending every other scope, plus request, response, session, dispatch and error calls, to
 * the wrapped context. Page-scope reads, writes and removals touch only the local table, so page
 * attributes set here never reach the wrapped context's page scope. findAttribute and
 * getAttributesScope check the local table first and then defer. EL variables resolve through a
 * resolver built over this wrapper, so expressions see the local page scope.
 */
package jeus.servlet.jsp;

import jeus.servlet.jsp.el.VariableResolverImpl;

/**
 * <p/>
 * This class wraps a JspContext as a PageContext,
 * keeping page scope attributes locally
 */
public class JspContextWrapper extends javax.servlet.jsp.PageContext {

    private javax.servlet.jsp.PageContext org;
    private java.util.Hashtable localAttributes;
    private javax.servlet.jsp.el.VariableResolver variableResolver=null;

    public JspContextWrapper(javax.servlet.jsp.JspContext org) {
        // The cast means a JspContext that is not also a PageContext fails here with
        // ClassCastException.
        this.org = (javax.servlet.jsp.PageContext) org;
        this.localAttributes = new java.util.Hashtable();

        // Built after localAttributes exists and over this wrapper rather than the wrapped
        // context, so lookups go through the overridden scope methods.
        variableResolver = new VariableResolverImpl(this);
    }

    public void setAttribute(java.lang.String name, java.lang.Object value) {
        if (value == null) {
            // A null value removes the name from the local page scope only.
            this.localAttributes.remove(name);
        } else {
            this.localAttributes.put(name, value);
        }
    }

    public void setAttribute(java.lang.String name, java.lang.Object value, int scope) {
        // Only PAGE_SCOPE stays local; any other scope value is passed on unchanged for the
        // wrapped context to handle.
        if (scope == this.PAGE_SCOPE){
            this.setAttribute(name, value);
        } else {
            this.org.setAttribute(name, value, scope);
        }
    }

    public java.lang.Object getAttribute(java.lang.String name) {
        // Unlike findAttribute, this reads only the local page table and never consults request,
        // session or application scope.
        return this.getAttribute(name,this.PAGE_SCOPE);

    }

    public java.lang.Object getAttribute(java.lang.String name, int scope) {
        Object entry;

        // Guards the lookups below, since Hashtable.get throws NullPointerException on a null key.
        if (name == null) {
            return null;
        }

        if (scope == this.PAGE_SCOPE){
            entry = this.localAttributes.get(name);
        } else {
            entry = this.org.getAttribute(name, scope);
        }

        return entry;
    }

    public java.lang.Object findAttribute(java.lang.String name) {
        Object value = null;
        if (name == null) {
            return null;
        }

        // A Hashtable cannot store null values, so non-null means a local entry exists; it shadows
        // any attribute of the same name in the wrapped scopes.
        value = this.localAttributes.get(name);
        if (value != null) {
            return value;
        } else {
            return this.org.findAttribute(name);
        }
    }

    public void removeAttribute(java.lang.String name) {
        // Clears the local table and the wrapped request, session and application scopes, but
        // never the wrapped context's page scope.
        this.localAttributes.remove(name);
        this.org.removeAttribute(name, this.REQUEST_SCOPE);
        this.org.removeAttribute(name, this.SESSION_SCOPE);
        this.org.removeAttribute(name, this.APPLICATION_SCOPE);
    }

    public void removeAttribute(java.lang.String name, int scope) {
        if (scope == this.PAGE_SCOPE){
            this.localAttributes.remove(name);
        } else {
            this.org.removeAttribute(name, scope);
        }
    }

    public int getAttributesScope(java.lang.String name) {
        Object entry = this.localAttributes.get(name);
        // Reports PAGE_SCOPE whenever a local entry exists, even if the same name also lives in
        // another scope.
        if (entry != null) {
            return this.PAGE_SCOPE;
        }

        return this.org.getAttributesScope(name);
    }

    public java.util.Enumeration getAttributeNamesInScope(int scope) {
        if (scope == this.PAGE_SCOPE) {
            return this.localAttributes.keys();
        }
        return this.org.getAttributeNamesInScope(scope);
    }

    /**
     * Lifecycle calls do nothing; all state comes from the constructor and the wrapped context.
     */
    public void initialize(javax.servlet.Servlet servlet, javax.servlet.ServletRequest servletRequest, javax.servlet.ServletResponse servletResponse, java.lang.String errorPageURL, boolean needsSession, int bufferSize, boolean autoFlush) throws java.io.IOException, java.lang.IllegalStateException, java.lang.IllegalArgumentException {
    }

    public void release() {
    }

    /**
     * The accessors and dispatch methods from here on hand straight to the wrapped context.
     */
    public javax.servlet.http.HttpSession getSession() {
        return this.org.getSession();
    }

    public java.lang.Object getPage() {
        return this.org.getPage();
    }

    public javax.servlet.ServletRequest getRequest() {
        return this.org.getRequest();
    }

    public javax.servlet.ServletResponse getResponse() {
        return this.org.getResponse();
    }

    public java.lang.Exception getException() {
        return this.org.getException();
    }

    public javax.servlet.ServletConfig getServletConfig() {
        return this.org.getServletConfig();
    }

    public javax.servlet.ServletContext getServletContext() {
        return this.org.getServletContext();
    }

    public void forward(java.lang.String path) throws javax.servlet.ServletException, java.io.IOException {
        this.org.forward(path);
    }

    public void include(java.lang.String path) throws javax.servlet.ServletException, java.io.IOException {
        this.org.include(path);
    }

    public void include(java.lang.String path, boolean flush) throws javax.servlet.ServletException, java.io.IOException {
        this.org.include(path,flush);
    }

    public void handlePageException(java.lang.Exception e) throws javax.servlet.ServletException, java.io.IOException {
        this.org.handlePageException(e);
    }

    public void handlePageException(java.lang.Throwable t) throws javax.servlet.ServletException, java.io.IOException {
        this.org.handlePageException(t);
    }

    public javax.servlet.jsp.JspWriter getOut() {
        return this.org.getOut();
    }
    
    public javax.servlet.jsp.el.ExpressionEvaluator getExpressionEvaluator()
    {
        return this.org.getExpressionEvaluator();
    }
    public javax.servlet.jsp.el.VariableResolver getVariableResolver()
    {
        // Returns the wrapper's own resolver instead of the wrapped context's, so EL sees the
        // local page attributes.
        return this.variableResolver;
    }
}
