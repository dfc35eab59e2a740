/*
 * Publishes a JMX managed object for an external JMS source, keeping its export name and its
 * JMSSourceDescriptor for getExternalDescriptor. The static factories cast the supplied Object to
 * JMSSourceDescriptor and register the instance through the inherited createMBean or
 * reCreateMBean. The permission name comes from the export name alone.
 */
package jeus.server.service;

import javax.management.InstanceAlreadyExistsException;
import javax.management.ObjectName;

import jeus.descriptor.extresource.JMSSourceDescriptor;
import jeus.management.JMXManagerException;
import jeus.management.j2ee.J2EEManagedObject;
import jeus.management.j2ee.J2EEManagedObjectSupport;

public class MQExtResourceService extends J2EEManagedObjectSupport
    implements MQExtResourceServiceMBean {
    
    public final static String J2EE_TYPE = "JeusService";
    public final static String JEUS_TYPE = "MQExtResourceService";
    
    private static final String[] parentKeyMap = 
        { "JeusManager", "ExternalResourceService" };

    private final String exportName;
    private final JMSSourceDescriptor info;
    
    public MQExtResourceService(String srvName, JMSSourceDescriptor info) {
        this.exportName = srvName;
        this.info = info;
    }
    
    public static J2EEManagedObject createMBean(String srvName,
        ObjectName parent, Object info) throws InstanceAlreadyExistsException {
        // Anything other than a JMSSourceDescriptor fails this cast with a ClassCastException
        // before registration.
        MQExtResourceService mo = new MQExtResourceService(
            srvName, ((JMSSourceDescriptor)info));
        return mo.createMBean(srvName, J2EE_TYPE, parent,
            parentKeyMap, JEUS_TYPE);
    }

    public static J2EEManagedObject reCreateMBean(String srvName,
        ObjectName parent, Object info) throws InstanceAlreadyExistsException {
        MQExtResourceService mo = new MQExtResourceService(
            srvName, ((JMSSourceDescriptor)info));
        return mo.reCreateMBean(srvName, J2EE_TYPE, parent,
            parentKeyMap, JEUS_TYPE);
    }
    
    
    /**
     * Needs no MBean server lookup; an export name q gives jeus.jms.ibm.mq.q.
     */
    protected String initPermissionName() throws JMXManagerException {
        // Return permission name.
        return "jeus.jms.ibm.mq." + exportName;
    }


    public JMSSourceDescriptor getExternalDescriptor() {
        return info;
    }
}
