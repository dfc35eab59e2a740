/*
 * A lifecycle service that exports the server's JMX manager on start and unexports it on stop. As
 * a management bean, it also lets a permitted caller start or stop an SNMP adaptor at runtime.
 * Both SNMP operations check a resource permission that makePermissions builds from the name
 * initPermissionName derives from the parent bean. A single static instance performs the bean
 * registration.
 */
package jeus.server.service.internal;

import javax.management.InstanceAlreadyExistsException;
import javax.management.ObjectName;

import jeus.descriptor.bind.JMXManagerDescriptorJB;
import jeus.descriptor.jeusserver.JMXManagerDescriptor;
import jeus.management.JMXManager;
import jeus.management.JMXManagerException;
import jeus.management.JMXUtility;
import jeus.management.j2ee.J2EEManagedObjectMBean;
import jeus.security.base.SecurityCommonService;
import jeus.security.resource.ResourcePermission;
import jeus.security.util.PermissionMaker;
import jeus.server.JeusServerException;
import jeus.server.Server;
import jeus.server.service.JEUSService;
import jeus.server.service.JeusLifeCycleService;
import jeus.util.message.JeusMessage_Server;
import jeus.xml.binding.jeusDD.JmxManagerType;

public class JMXExportService extends JEUSService implements JMXExportServiceMBean, JeusLifeCycleService {

    private ResourcePermission jmxExportPermission;

    private boolean startOnBoot = true;

    private static final JMXExportService instance = new JMXExportService();

    private static final String ServiceName = "JMXExportService";

    @Override
    public String getServiceName() {
        return ServiceName;
    }

    public static JMXExportService getInstance() {
        return instance;
    }

    @Override
    public void createMBean(final String srvName, final ObjectName parent) throws InstanceAlreadyExistsException {
        // Registers the shared instance rather than the receiver, under type "JeusService" with
        // the interface's parent key map.
        instance.createMBean(srvName, "JeusService", parent, JMXExportServiceMBean.parentKeyMap, ServiceName);
    }

    @Override
    protected String initPermissionName() throws JMXManagerException {
        J2EEManagedObjectMBean parent = JMXUtility.getProxy(mbs, parentObjectName, J2EEManagedObjectMBean.class, false);
        // Example: parent permission name "p" and own name "s" give "p.JMXExportService.s".
        return parent.getPermissionName() + "." + getJeusType() + "." + myNameString;
    }

    @Override
    protected void makePermissions() {
        super.makePermissions();
        // Runs after the superclass has set up permissions and uses permissionName, which must
        // already hold the derived name.
        jmxExportPermission = PermissionMaker.makeResourcePermission(permissionName, "jmxExport");
    }

    @Override
    public void startService() throws JeusServerException {
        try {
            JMXManager.exportJMXManager();
        } catch (JMXManagerException e) {
            // On an export failure the bean is removed before the error is rethrown, so a service
            // that failed to start does not stay registered.
            destroyMBean();
            throw new JeusServerException(JeusMessage_Server._171, e);
        }
    }

    @Override
    public void stopService() throws JeusServerException {
        try {
            JMXManager.unexportJMXManager();
        } catch (JMXManagerException e) {
            throw new JeusServerException(JeusMessage_Server._172, e);
        }
    }

    @Override
    public ObjectName startSNMPAdaptor(final JmxManagerType jmxManagerType) {
        // The permission is checked before the descriptor is converted or anything is exported.
        SecurityCommonService.checkPermissionWithCodeSubject(jmxExportPermission);
        final JMXManagerDescriptor desc = JMXManagerDescriptorJB.getJMSManagerDescriptor(jmxManagerType);
        ObjectName parentMBean = Server.getObjectName();
        return JMXManager.exportSNMPAdaptor(desc, myNameString, parentMBean);
    }

    @Override
    public void stopSNMPAdaptor() {
        SecurityCommonService.checkPermissionWithCodeSubject(jmxExportPermission);
        // The logout in finally runs whether or not unexporting throws.
        try {
            JMXManager.unexportSNMPAdaptor();
        } finally {
            SecurityCommonService.logoutWithRuntimeException();
        }
    }

    @Override
    public String getJeusType() {
        return ServiceName;
    }

    @Override
    public boolean isStartOnBoot() {
        return startOnBoot;
    }

    @Override
    public void setStartOnBoot(boolean start) {
        startOnBoot = start;
    }
}
