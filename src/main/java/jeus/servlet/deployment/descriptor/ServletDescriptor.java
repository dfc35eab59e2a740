package jeus.servlet.deployment.descriptor;

import java.io.PrintWriter;
import java.io.Serializable;
import java.util.Enumeration;
import java.util.Hashtable;

import jeus.descriptor.tool.Descriptor;
import jeus.descriptor.tool.SecurityRoleReference;

/**
 * Holds one servlet entry of a deployment descriptor: a servlet-class or a jsp-file, its
 * init-params, load-on-startup and security-role-refs. printDescriptor treats a null servlet-class
 * as a JSP entry.
 */
public class ServletDescriptor extends Descriptor implements Serializable
{
    /**
     * tag: runAs *
     */
    private String runAs;
    /**
     * tag: servlet-name *
     */
    private String servletName = null;
    /**
     * tag: servlet-class *
     */
    private String servletClass = null;
    /**
     * tag: jsp-file *
     */
    private String jspFile = null;
    /**
     * tag: init-param/param-value *
     */
    private Hashtable initParamValues = null;
    /**
     * tag: init-param/description *
     */
    private Hashtable initParamDescs = null;
    /**
     * tag: load-on-startup *
     */
    private int loadOnStartUp = -1;
    /**
     * tag: security-role-ref *
     */
    private SecurityRoleReference[] securityRoleRefs = null;

    public String getRunAs() {
        return runAs;
    }

    public void setRunAs(String runAs) {
        this.runAs = runAs;
    }

    /**
     * tag: run-as/description *
     */
    private String runAsDes;

    /** The role-name of run-as, the same value as getRunAs. */
    public String getRoleName() {
        return runAs;
    }

    public void setRoleName(String roleName) {
        this.runAs = roleName;
    }

    public String getRunAsDes() {
        return runAsDes;
    }

    public void setRunAsDes(String runAsDes) {
        this.runAsDes = runAsDes;
    }

    /**
     * no arguments constructor.
     */
    public ServletDescriptor()
    {
    }

    /**
     * constructor. set the servlet-description
     * 
     * @param paramServletName
     *            the servlet-name tag of servlet-description
     */
    public ServletDescriptor(String paramServletName)
    {
        setServletName(paramServletName);
    }

    /**
     * constructor.
     * 
     * @param servletName
     *            servlet-name tag of servlet-description
     * @param servletClass
     *            servlet-class tag of servlet-description
     * @param loadOnStartup
     *            load-on-startup tag of servlet-description
     */
    public ServletDescriptor(String servletName, String servletClass, String loadOnStartup)
    {
        this.servletName = servletName;
        this.servletClass = servletClass;
        // A null load-on-startup keeps the default -1, and unparseable text also gives -1. This is
        // the same rule setLoadOnStartUp applies.
        if (loadOnStartup != null)
        {
            try
            {
                loadOnStartUp = Integer.parseInt(loadOnStartup);
            }
            catch (NumberFormatException nfe)
            {
                loadOnStartUp = -1;
            }
        }
    }

    /**
     * constructor.
     * 
     * @param servletName
     *            servlet-name tag of servlet-description
     * @param servletClass
     *            servlet-class tag of servlet-description
     */
    public ServletDescriptor(String servletName, String servletClass)
    {
        this.servletName = servletName;
        this.servletClass = servletClass;
    }

    /**
     * set value to the servlet-name tag.
     * 
     * @param paramServletName
     *            the value of servlet-name
     */
    public void setServletName(String paramServletName)
    {
        servletName = paramServletName;
    }

    /**
     * set value to the servlet-class tag.
     * 
     * @param paramServletClass
     *            the value of servlet-class
     */
    public void setServletClass(String paramServletClass)
    {
        servletClass = paramServletClass;
    }

    /**
     * initialize jspFile information. check starting with '/'. if not starting
     * with '/'. add '/' for the first character value.
     * 
     * @param paramJSPFile
     *            paramJSPFile
     */
    public void setJSPFile(String paramJSPFile)
    {
        // Null and empty values are stored unchanged. Only a non-empty relative path gets a
        // leading slash, so "index.jsp" becomes "/index.jsp" while "/a.jsp" is kept as is.
        if (paramJSPFile != null && paramJSPFile.length() > 0 && !paramJSPFile.startsWith("/"))
        {
            paramJSPFile = ( new StringBuffer().append("/").append(paramJSPFile).toString());
        }

        this.jspFile = paramJSPFile;
    }

    /**
     * add the value to init-paramValues. if paramName or paramValue is null.
     * this method do nothing.
     * 
     * @param name
     *            init-param value. this value type is init-paramName
     * @param value
     *            init-param value. this value type is init-paramValue
     * @param desc
     *            init-param-description
     */
    public void addInitParam(String name, String value, String desc)
    {
        // Both tables are created together on the first add, so initParamDescs is non-null
        // whenever initParamValues is, and print() relies on that. Adding a name again replaces
        // its value. A null desc leaves any earlier description for that name in place.
        if (name == null || value == null)
            return;

        if (initParamValues == null)
        {
            initParamValues = new Hashtable();
            initParamDescs = new Hashtable();
        }

        initParamValues.put( name, value);
        if (desc != null)
            initParamDescs.put( name, desc);
    }

    /**
     * set value to the load-on-startup
     * 
     * @param paramLoadOnStartUp
     *            the value of load-on-startup
     */
    public void setLoadOnStartUp(String paramLoadOnStartUp)
    {
        // Null leaves the current value untouched, while unparseable text resets it to -1.
        // Negative numbers are stored as given.
        if (paramLoadOnStartUp != null)
        {
            try
            {
                loadOnStartUp = Integer.parseInt(paramLoadOnStartUp);
            }
            catch (NumberFormatException nfe)
            {
                loadOnStartUp = -1;
            }
        }
    }

    /**
     * set the security-role-ref values.
     * 
     * @param paramReferences
     *            the array value of security-role-ref.
     */
    public void setSecurityRoleRefs(SecurityRoleReference[] paramReferences)
    {
        // The array is kept as passed, so later changes by the caller show up here.
        securityRoleRefs = paramReferences;
    }

    /**
     * return the value of servlet-name.
     * 
     * @return servletName
     */
    public String getServletName()
    {
        return servletName;
    }

    /**
     * return the value of servlet-class.
     * 
     * @return servletClass
     */
    public String getServletClass()
    {
        return servletClass;
    }

    /**
     * return the value of jsp-file.
     * 
     * @return jspFile
     */
    public String getJSPFile()
    {
        return jspFile;
    }

    /**
     * return init-param-values
     * 
     * @return initParamValues
     */
    public Hashtable getInitParamValues()
    {
        // Returns the live table. It stays null until the first successful addInitParam, so
        // callers must check for null.
        return initParamValues;
    }

    /**
     * return init-param-value
     * 
     * @param key
     *            name of the init-param
     * 
     * @return initParamValues.value
     */
    public String getInitParamValue(String key)
    {
        // A lookup before any init-param was added gives null instead of failing.
        if (initParamValues == null)
            return null;
        else
            return ( (String) initParamValues.get(key));
    }

    /**
     * return init-param descriptions
     * 
     * @return initParamDescs
     */
    public Hashtable getInitParamDescs()
    {
        return initParamDescs;
    }

    /**
     * return init-param-desc
     * 
     * @param key
     *            name of the init-param
     * 
     * @return initParamDescs.value
     */
    public String getInitParamDesc(String key)
    {
        if (initParamDescs == null)
            return null;
        else
            return ( (String) initParamDescs.get(key));
    }

    /**
     * return the value of load-on-startup.
     * 
     * @return loadOnStartUp
     */
    public int getLoadOnStartUp()
    {
        return loadOnStartUp;
    }

    /**
     * return the security-role-ref values.
     * 
     * @return securityRoleReferences.
     */
    public SecurityRoleReference[] getSecurityRoleRefs()
    {
        return securityRoleRefs;
    }

    public String toString()
    {
        // Gives the servlet name, which may be null if none was set.
        return getServletName();
    }

    public void printDescriptor(PrintWriter out)
    {
        // Any entry without a servlet-class is printed as a JSP with its jsp-file.
        if (servletClass != null) // servlet
        {
            out.println( ( new StringBuffer().append("  - servlet-name=").append(servletName).append(", servlet-class=")
                    .append(servletClass).append(", load-on-startup=").append(loadOnStartUp).toString()));
        }
        else
        // jsp
        {
            out.println( ( new StringBuffer().append("  - servlet-name=").append(servletName).append(", jsp-file=")
                    .append(jspFile).append(", load-on-startup=").append(loadOnStartUp).toString()));
        }

        if (initParamValues != null)
        {
            // Hashtable enumeration order is unspecified, so parameters may print in a different
            // order than they were added.
            Enumeration keys = initParamValues.keys();
            while (keys.hasMoreElements())
            {
                String name = (String) keys.nextElement();
                String value = (String) initParamValues.get(name);
                out.println( ( new StringBuffer().append("    - init-param : name = ").append(name)
                        .append(", value = ").append(value).toString()));
            }
        }
    }

    /**
     * print the values of init-param-value and security-role-ref.
     */
    public void print()
    {
        System.out.println( ( new StringBuffer().append("  servletName = ").append(servletName).toString()));
        System.out.println( ( new StringBuffer().append("  servletClass = ").append(servletClass).toString()));
        System.out.println( ( new StringBuffer().append("  jspFile = ").append(jspFile).toString()));

        if (initParamValues != null)
        {
            int i = 0;
            Enumeration keys = initParamValues.keys();
            while (keys.hasMoreElements())
            {
                String name = (String) keys.nextElement();
                String value = (String) initParamValues.get(name);
                // A parameter added without a description prints "null" here.
                String desc = (String) initParamDescs.get(name);
                // The index counts parameters in enumeration order, not in the order they were
                // added.
                System.out.println( ( new StringBuffer().append("InitParam[").append(i++).append("]").toString()));
                System.out.println( ( new StringBuffer().append("  paramName = ").append(name).toString()));
                System.out.println( ( new StringBuffer().append("  paramValue = ").append(value).toString()));
                System.out.println( ( new StringBuffer().append("  description = ").append(desc).toString()));
            }
        }

        System.out.println( ( new StringBuffer().append("  loadOnStartup = ").append(loadOnStartUp).toString()));

        if (securityRoleRefs != null)
        {
            for (int i = 0; i < securityRoleRefs.length; i++)
            {
                System.out.println( ( new StringBuffer().append("SecurityRoleReference[").append(i).append("]").toString()));
                securityRoleRefs[i].print();
            }
        }
    }
}
