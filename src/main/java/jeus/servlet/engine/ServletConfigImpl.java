/*
 * Serves a servlet's configuration through ServletConfig: its name, or its class name when no name
 * is set, its init parameters from a table set after construction, and the Context given when it
 * is created.
 */
package jeus.servlet.engine;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;

public final class ServletConfigImpl implements ServletConfig {
    private Context context;
    private Hashtable initParams = null;

    private String servletName = null;
    private String servletClassName = null;

    public ServletConfigImpl(Context ctx) {
        context = ctx;
    }

    public void setInitParams(Hashtable initparams) {
        this.initParams = initparams;
    }

    public void setServletName(String servletName) {
        this.servletName = servletName;
    }

    public void setServletClassName(String servletClassName) {
        this.servletClassName = servletClassName;
    }

    // get ServletContext
    public ServletContext getServletContext() {
        // The Context must also implement ServletContext, or this cast throws ClassCastException.
        return (ServletContext)context;
    }

    // get Parameter Data
    public String getInitParameter(String name) {
        // A null name returns null here, because Hashtable.get would throw on it.
        if (name == null) return null;
        if (initParams != null)
            return (String)initParams.get(name);

        return null;
    }

    // get Name List of Parameter
    public Enumeration getInitParameterNames() {
        if (initParams != null)
            return initParams.keys();

        // Without parameters, an empty enumeration is returned rather than null.
        Vector v = new Vector();
        return v.elements();
    }

    public String getServletName() {
        // Falls back to the class name when no servlet name was set.
        return servletName != null? servletName : servletClassName;
    }
}
