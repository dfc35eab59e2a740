/*
 * Exports the JMX manager under this service's name and lets management clients start or stop an
 * SNMP adaptor. Both startService overloads call exportJMXManager; they differ only in the
 * container flag they store and pass. startSNMPAdaptor passes that same flag on to
 * exportSNMPAdaptor, so it follows whichever start ran last. A failed start destroys this MBean
 * before rethrowing. stopService destroys it whether unexport succeeds or fails.
 */
package jeus.server.service;

import javax.management.InstanceAlreadyExistsException;
import javax.management.ObjectName;

import jeus.descriptor.bind.JMXManagerDescriptorJB;
import jeus.descriptor.jeusserver.EngineContainerDescriptor;
import jeus.descriptor.jeusserver.JMXManagerDescriptor;
import jeus.management.JMXManager;
import jeus.management.JMXManagerException;
import jeus.management.j2ee.J2EEManagedObject;
import jeus.security.resource.ResourcePermission;
import jeus.security.spi.LoginService;
import jeus.security.util.LoginUtil;
import jeus.security.util.PermissionMaker;
import jeus.server.JeusServerException;
import jeus.server.enginecontainer.EngineContainer;
import jeus.util.JeusException;
import jeus.util.message.JeusMessage_Manager;
import jeus.xml.binding.jeusDD.JmxManagerType;

public class JMXExportService extends ContainerService implements JMXExportServiceMBean {
    public static final String J2EE_TYPE = "JeusService";
    public static final String JEUS_TYPE = "JMXExportService";

    /**
     * Public and mutable; false until an engine-container start sets it, then read by
     * startSNMPAdaptor.
     */
    public boolean isContainer = false;
    private ResourcePermission jmxExportPermission;

    public static J2EEManagedObject createMBean(String srvName, ObjectName parent, Object target) throws InstanceAlreadyExistsException {
        JMXExportService mo = new JMXExportService();
        return mo.createMBean(srvName, J2EE_TYPE, parent, parentKeyMap, JEUS_TYPE);
    }

    /**
     * Adds the "jmxExport" permission, which only the two SNMP operations check.
     */
    protected void makePermissions() {
        super.makePermissions();
        jmxExportPermission = PermissionMaker.makeResourcePermission(permissionName, "jmxExport");
    }

    /**
     * Lifecycle methods check the code subject rather than a named resource permission.
     */
    public void startService(Object obj) throws JeusServerException {
        LoginService.checkCodeSubject();
        try {
            isContainer = false;
            JMXManager.exportJMXManager(myNameString, false);
        } catch (JMXManagerException e) {
            // Removes this MBean so a service whose export failed does not stay registered, then
            // wraps the cause.
            destroyMBean();
            throw new JeusServerException(JeusMessage_Manager._171, e);
        }
    }

    public void startService(EngineContainerDescriptor desc, EngineContainer container) throws JeusException {
        LoginService.checkCodeSubject();
        try {
            isContainer = true;
            JMXManager.exportJMXManager(myNameString, true);
        } catch (JMXManagerException e) {
            destroyMBean();
            throw new JeusServerException(JeusMessage_Manager._171, e);
        }
    }

    public void stopService() throws JeusServerException {
        LoginService.checkCodeSubject();
        try {
            JMXManager.unexportJMXManager(myNameString);
        } catch (JMXManagerException e) {
            throw new JeusServerException(JeusMessage_Manager._172, e);
        } finally {
            // Runs in finally, so the MBean is removed even when unexport throws.
            destroyMBean();
        }
    }

    /**
     * Converts the binding type into a manager descriptor, then exports the adaptor with the
     * stored container flag and this name; the returned ObjectName comes from exportSNMPAdaptor.
     */
    public ObjectName startSNMPAdaptor(JmxManagerType jmxManagerType) {
        LoginUtil.checkPermissionWithCodeSubject(jmxExportPermission);
        JMXManagerDescriptor desc = JMXManagerDescriptorJB.getJMSManagerDescriptor(jmxManagerType);
        return JMXManager.exportSNMPAdaptor(desc, isContainer, myNameString);
    }

    public void stopSNMPAdaptor() {
        LoginUtil.checkPermissionWithCodeSubject(jmxExportPermission);
        try {
            JMXManager.unexportSNMPAdaptor();
        } finally {
            // Runs in finally, so the logout happens even when unexport throws.
            LoginUtil.logoutWithRuntimeException();
        }
    }

    public String getJeusType() {
        return JEUS_TYPE;
    }
}
