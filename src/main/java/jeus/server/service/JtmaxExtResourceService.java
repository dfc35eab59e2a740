/*
 * Publishes a JMX managed object for one Jtmax EJBListener, reporting its context name and the
 * listener's total request count. The static createMBean and reCreateMBean factories build an
 * instance around the listener. They hand it to the inherited registration methods with this
 * class's type names and parentKeyMap. The permission name is derived from the parent managed
 * object's own permission name, so the parent must be reachable through the MBean server when
 * initPermissionName runs.
 */
package jeus.server.service;

import javax.management.InstanceAlreadyExistsException;
import javax.management.ObjectName;

import jeus.management.JMXManagerException;
import jeus.management.JMXUtility;
import jeus.management.j2ee.J2EEManagedObject;
import jeus.management.j2ee.J2EEManagedObjectMBean;
import jeus.management.j2ee.J2EEManagedObjectSupport;

import tmax.jtmax.engine.EJBListener;

public class JtmaxExtResourceService extends J2EEManagedObjectSupport implements
        JtmaxExtResourceServiceMBean {
    public final static String J2EE_TYPE = "JeusService";
    public final static String JEUS_TYPE = "JtmaxExtResourceService";
    /**
     * Shared, non-final key map passed to every registration this class makes.
     */
    protected static String[] parentKeyMap = { "JeusManager",
            "ExternalResourceService" };
    private String contextName;
    private EJBListener service;

    public JtmaxExtResourceService(String contextName, EJBListener service) {
        this.contextName = contextName;
        this.service = service;
    }

    public static J2EEManagedObject createMBean(String contextName,
            ObjectName parent, EJBListener service)
            throws InstanceAlreadyExistsException {
        JtmaxExtResourceService mbean = new JtmaxExtResourceService(
                contextName, service);
        return mbean.createMBean(contextName, J2EE_TYPE, parent, parentKeyMap,
                JEUS_TYPE);
    }

    public static J2EEManagedObject reCreateMBean(String contextName,
            ObjectName parent, EJBListener service)
            throws InstanceAlreadyExistsException {
        JtmaxExtResourceService mbean = new JtmaxExtResourceService(
                contextName, service);
        return mbean.reCreateMBean(contextName, J2EE_TYPE, parent,
                parentKeyMap, JEUS_TYPE);
    }

    /**
     * Gets a proxy to the parent through parentObjectName and appends a dot and the context name.
     * A parent permission P with context ctx gives P.ctx.
     */
    protected String initPermissionName() throws JMXManagerException {
        J2EEManagedObjectMBean parent = JMXUtility.getProxy(
                mbs, parentObjectName, J2EEManagedObjectMBean.class, false);
        StringBuffer buf = new StringBuffer();
        buf.append(parent.getPermissionName());
        buf.append(".");
        buf.append(contextName);
        return buf.toString();
    }  
        
    public String getContextName() {
        return contextName;
    }
    
    /**
     * Returns the number of total requests.
     */
    public int getTotalRequests() {
        return service.getTotalRequests();
    }
}
