/*
 * Groups the settings of one virtual host: its name, the host names it answers to, and the context
 * descriptors deployed on it, keyed by context name. addContextDescriptor refuses a second context
 * whose name is already present, so lookup and removal by name return at most one descriptor.
 * printDescriptor lists the host names and then the context names.
 */
package jeus.servlet.deployment.descriptor;

import java.io.PrintWriter;
import java.io.Serializable;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import jeus.util.message.JeusMessage_WebContainer0;
import jeus.xml.binding.jeusDD.PropertiesType;

public class VirtualHostDescriptor implements Serializable
{
    private boolean isDefault = false;
    private String virtualHostName;
    private Vector hostList = new Vector();

    private Hashtable contextList = new Hashtable();
    private Vector ctxList = new Vector();

    private PropertiesType properties;

    public VirtualHostDescriptor()
    {
    }

    /**
     * Either argument also sets the name to "__DEFAULT_HOST__", replacing any name given earlier
     * through setVirtualHostName.
     */
    public void setDefaultVirtualHost(boolean value)
    {
        isDefault = value;
        virtualHostName = "__DEFAULT_HOST__";
    }

    /**
     * Null or blank text throws DescriptorException; otherwise the name is stored trimmed, so "
     * a.com " becomes "a.com".
     */
    public void setVirtualHostName(String name) throws DescriptorException
    {
        if (name == null || name.trim().equals( ( "")))
            throw new DescriptorException(JeusMessage_WebContainer0._1340, name);
        virtualHostName = name.trim();

        if (virtualHostName.length() == 0)
            throw new DescriptorException(JeusMessage_WebContainer0._1340, name);
    }

    /**
     * Null and blank names are skipped; the Vector keeps duplicates and insertion order.
     */
    public void addHostName(String name)
    {
        if (name == null || name.trim().equals( ( "")))
            return;
        hostList.add( name.trim());
    }

    /**
     * Replaces the list object itself, so later addHostName calls append to the caller's Vector.
     */
    public void setHostNames(Vector val)
    {
        hostList = val;
    }

    public String toString()
    {
        return virtualHostName;
    }

    /**
     * A null descriptor is ignored; a name that is already present throws DescriptorException and
     * leaves the existing entry in place.
     */
    public void addContextDescriptor(ContextDescriptor desc) throws DescriptorException
    {
        if (desc == null)
            return;

        String ctxName = desc.getContextName();

        // context name must be unique for the current virtual host
        Object dup = contextList.get(ctxName);
        if (dup != null) // duplicate
            throw new DescriptorException(JeusMessage_WebContainer0._1341, ctxName);
        contextList.put(ctxName, desc);
    }

    public boolean isDefaultVirtualHost()
    {
        return isDefault;
    }

    public String getVirtualHostName()
    {
        return virtualHostName;
    }

    public Vector getHostNames()
    {
        return hostList;
    }

    public ContextDescriptor getContextDescriptor(String ctxName)
    {
        if (ctxName == null)
            return null;

        return (ContextDescriptor) contextList.get(ctxName);
    }

    public ContextDescriptor removeContextDescriptor(String ctxName)
    {
        if (ctxName == null)
            return null;

        return (ContextDescriptor) contextList.remove(ctxName);
    }

    /**
     * Returns the live table, so changes made through it affect lookups here.
     */
    public Hashtable getContextDescriptors()
    {
        return contextList;
    }

    public PropertiesType getProperties()
    {
        return properties;
    }

    public void setProperties(PropertiesType properties)
    {
        this.properties = properties;
    }

    public void printDescriptor(PrintWriter out)
    {
        out.println( ( new StringBuffer().append("<<< VirtualHost [").append(virtualHostName).append("] Information >>>")
                .toString()));
        out.println( ( "- host list    :"));
        Enumeration elements = hostList.elements();
        while (elements.hasMoreElements())
        {
            String name = (String) elements.nextElement();
            out.println( ( new StringBuffer().append("    + ").append(name).toString()));
        }

        out.println( ( "- context list :"));
        // Contexts are listed in Hashtable enumeration order, which need not match the order in
        // which they were added.
        elements = contextList.elements();
        while (elements.hasMoreElements())
        {
            ContextDescriptor desc = (ContextDescriptor) elements.nextElement();
            out.println( ( new StringBuffer().append("    + ").append(desc.getContextName()).toString()));
        }

        out.println();
    }
}
