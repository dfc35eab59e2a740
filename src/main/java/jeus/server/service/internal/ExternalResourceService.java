/*
 * Lifecycle service that binds the domain's configured JMS sources at startup and offers bindMQ to
 * bind one more source at runtime, registering an MBean for it. startService binds every
 * descriptor from the domain configuration under this service's object name and then calls
 * startRecursive. bindMQ converts a descriptor type, binds it and recreates its MBean, guarded by
 * a resource permission built in makePermissions.
 */
package jeus.server.service.internal;

import javax.management.InstanceAlreadyExistsException;
import javax.management.ObjectName;

import jeus.descriptor.JEUSConfigurationRoot;
import jeus.descriptor.JEUSDomainDescriptor;
import jeus.descriptor.bind.JMSSourceDescriptorJB;
import jeus.descriptor.extresource.JMSSourceDescriptor;
import jeus.management.JMXManagerException;
import jeus.management.JMXUtility;
import jeus.management.j2ee.J2EEManagedObjectMBean;
import jeus.security.base.SecurityCommonService;
import jeus.security.resource.ResourcePermission;
import jeus.security.util.PermissionMaker;
import jeus.server.ExtResourceBinder;
import jeus.server.JMSSourceBinder;
import jeus.server.JeusServerException;
import jeus.server.service.JEUSService;
import jeus.server.service.JeusLifeCycleService;
import jeus.server.service.MQExtResourceService;
import jeus.util.message.JeusMessage_Server;
import jeus.xml.binding.jeusDD.JmsSourceType;

public class ExternalResourceService extends JEUSService implements ExternalResourceServiceMBean, JeusLifeCycleService {
    private ResourcePermission externalResourcePermission;

    /**
     * Single shared instance, returned by getInstance and used by createMBean.
     */
    private static final ExternalResourceService instance = new ExternalResourceService();
    private boolean startOnBoot = true;

    private static final String ServiceName = "ExternalResourceService";

    public String getServiceName() {
        return ServiceName;
    }

    public static ExternalResourceService getInstance() {
        return instance;
    }

    public void createMBean(String srvName, ObjectName parent) throws InstanceAlreadyExistsException {
        instance.createMBean(srvName, "JeusService", parent, parentKeyMap, ServiceName);
    }

    @Override
    protected void makePermissions() {
        super.makePermissions();
        // Permission built from permissionName with the "externalResource" action; bindMQ checks
        // it first.
        externalResourcePermission = PermissionMaker.makeResourcePermission(permissionName, "externalResource");
    }

    @Override
    protected String initPermissionName() throws JMXManagerException {
        // The permission name is the parent MBean's permission name, this service's type and its
        // own name, joined by dots. Example: parent p gives p.ExternalResourceService followed by
        // a dot and this name.
        J2EEManagedObjectMBean parent = JMXUtility.getProxy(mbs, parentObjectName, J2EEManagedObjectMBean.class, false);
        return parent.getPermissionName() + "." + getJeusType() + "." + myNameString;
    }

    public void startService() throws JeusServerException {
        JEUSDomainDescriptor domainDesc = JEUSConfigurationRoot.getInstance().getDomainDescriptor();

        // The first failing bind wraps its cause and aborts startup, so later sources stay unbound
        // and startRecursive is not reached.
        for (JMSSourceDescriptor jmsSourceDescriptor : domainDesc.getJmsResources()) {
            try {
                ExtResourceBinder.bind(jmsSourceDescriptor, getObjectName());
            } catch (Exception ex) {
                throw new JeusServerException(JeusMessage_Server._166, ex);
            }
        }

        try {
            startRecursive();
        } catch (Exception e) {
            throw new JeusServerException(e.toString(), e);
        }
    }

    public void stopService() throws JeusServerException {
        try {
            stop();
        } catch (Exception e) {
            throw new JeusServerException(e.toString());
        }
    }

    /**
     * Returns the recreated MBean's object name only when JMSSourceBinder.bind reports true.
     * Returns null when bind reports false or when anything throws, and the throwable is only
     * logged. The permission check runs before the try, so a denied caller gets the check's
     * exception rather than null.
     */
    public ObjectName bindMQ(JmsSourceType mqType) {
        SecurityCommonService.checkPermissionWithCodeSubject(externalResourcePermission);
        try {
            JMSSourceDescriptor ibmDesc = JMSSourceDescriptorJB.getJMSDescriptor(mqType);
            if (JMSSourceBinder.bind(ibmDesc)) {
                return MQExtResourceService.reCreateMBean(ibmDesc.getExportName(), getObjectName(), ibmDesc).getObjectName();
            }
        } catch (Throwable e) {
            java.util.logging.Logger.getLogger(ExternalResourceService.class.getName())
                    .log(java.util.logging.Level.SEVERE, "Failed to bind JMS source", e);
        } finally {
            // Logout runs on every path through the try, including the ones that return null.
            SecurityCommonService.logoutWithRuntimeException();
        }

        return null;
    }

    public boolean isStartOnBoot() {
        return startOnBoot;
    }

    public void setStartOnBoot(boolean startOnBoot) {
        this.startOnBoot = startOnBoot;
    }

    public String getJeusType() {
        return ServiceName;
    }
}
