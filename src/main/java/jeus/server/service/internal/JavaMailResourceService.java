/*
 * At start, binds every mail session configured in the domain descriptor into JNDI and registers a
 * management bean for each one; a permitted caller can also bind a single session at runtime. Both
 * paths use a context with forced bindings on and replication off, rebind the session resource
 * under its export name, and close the context in finally. stopService removes nothing.
 */
package jeus.server.service.internal;

import java.util.Hashtable;

import javax.management.InstanceAlreadyExistsException;
import javax.management.ObjectName;
import javax.naming.InitialContext;
import javax.naming.NamingException;

import jeus.descriptor.JEUSConfigurationRoot;
import jeus.descriptor.JEUSDomainDescriptor;
import jeus.descriptor.jeusserver.MailSessionDescriptor;
import jeus.jndi.objectfactory.MailSessionResource;
import jeus.management.JMXManagerException;
import jeus.management.JMXUtility;
import jeus.management.j2ee.J2EEManagedObjectMBean;
import jeus.management.j2ee.JavaMailResource;
import jeus.security.base.SecurityCommonService;
import jeus.security.resource.ResourcePermission;
import jeus.security.util.PermissionMaker;
import jeus.server.JeusServerException;
import jeus.server.Server;
import jeus.server.service.JEUSService;
import jeus.server.service.JeusLifeCycleService;
import jeus.util.message.JeusMessage_Server;
import jeus.xml.binding.jeusDD.MailEntryType;

public class JavaMailResourceService extends JEUSService
    implements JavaMailResourceServiceMBean, JeusLifeCycleService {
    private ResourcePermission javaMailPermission;

    private static final JavaMailResourceService instance = new JavaMailResourceService();

    private boolean startOnBoot = true;
        
    private static final String ServiceName = "JavaMailResourceService";

    @Override
    public String getServiceName() {
        return ServiceName;
    }

    public static JavaMailResourceService getInstance() {
        return instance;
    }

    @Override
    public void createMBean(final String srvName, final ObjectName parent) throws InstanceAlreadyExistsException {
        // Registers the shared instance under type "JeusService", using the inherited parent key
        // map.
        instance.createMBean(srvName, "JeusService", parent, parentKeyMap, ServiceName);
    }

    @Override
    protected void makePermissions() {
        super.makePermissions();
        // The permission uses action "javaMailResource" and is checked by bindMailResource.
        javaMailPermission = PermissionMaker.makeResourcePermission(permissionName, "javaMailResource");
    }

    /**
     * Example: parent permission name "p" and own name "s" give "p.JavaMailResourceService.s".
     */
    @Override
    protected String initPermissionName() throws JMXManagerException {
        J2EEManagedObjectMBean parent = JMXUtility.getProxy(mbs, parentObjectName, J2EEManagedObjectMBean.class, false);
        return parent.getPermissionName() + "." + getJeusType() + "." + myNameString;
    }

    @Override
    public void startService() throws JeusServerException {
        InitialContext ctx = null;
        try {
			Hashtable env = new Hashtable();
			// Forced bindings are turned on and replication is turned off for this context only.
			env.put("jeus.jndi.jns.forcedbindings", "true");
			env.put("jeus.jndi.jns.replicatebindings", "false");
			
			ctx = new InitialContext(env);
            JEUSDomainDescriptor domainDesc = JEUSConfigurationRoot.getInstance().getDomainDescriptor();
            for (MailSessionDescriptor maildesc : domainDesc.getMailSession()) {
                // rebind replaces any existing binding under the same export name, so binding a
                // name twice does not fail.
                ctx.rebind(maildesc.getExportName(), new MailSessionResource(maildesc.properties));
                try {
                    // A bean that already exists is ignored; the session stays bound either way.
                    JavaMailResource.createMBean(maildesc.getExportName(), Server.getObjectName(), maildesc);
                } catch (InstanceAlreadyExistsException iae) {
                    // ignore
                }
            }
        } catch (Throwable e) {
            // Any failure ends the loop and is rethrown, while sessions bound before it stay
            // bound.
            throw new JeusServerException(JeusMessage_Server._167, e);
        } finally {
            // The context is closed on every path, and an error during close is ignored.
            if (ctx != null) {
                try {
                    ctx.close();
                } catch (NamingException ne) {
                    // ignore
                }
            }
        }
    }

    @Override
    public void stopService() throws JeusServerException {
    }

    @Override
    public ObjectName bindMailResource(final MailEntryType mailEntryType) {
        // The permission check runs before the descriptor lookup and before anything is bound.
        SecurityCommonService.checkPermissionWithCodeSubject(javaMailPermission);
        ObjectName objName = null;
        InitialContext ctx = null;
        try {
            JEUSDomainDescriptor domainDesc = JEUSConfigurationRoot.getInstance().getDomainDescriptor();
            // The session descriptor is found in the domain descriptor by matching the given entry
            // type.
            MailSessionDescriptor maildesc = domainDesc.getMailSessionDescriptor(mailEntryType);

            Hashtable env = new Hashtable();
            env.put("jeus.jndi.jns.forcedbindings", "true");
            env.put("jeus.jndi.jns.replicatebindings", "false");

            ctx = new InitialContext(env);
            ctx.rebind(maildesc.getExportName(), new MailSessionResource(maildesc.properties));
            try {
                // If the bean already exists, objName stays null even though the session was
                // rebound.
                objName = JavaMailResource.reCreateMBean(maildesc.getExportName(), Server.getObjectName(), maildesc).getObjectName();
            } catch (InstanceAlreadyExistsException iae) {
                // ignore
            }
        } catch (Throwable e) {
            // Every failure returns null instead of throwing, so null also covers an existing
            // bean.
            return null;
        } finally {
            if (ctx != null) {
                try {
                    ctx.close();
                } catch (NamingException ne) {
                    // ignore
                }
            }
            // The logout runs on every path, including the early null return.
            SecurityCommonService.logoutWithRuntimeException();
        }
        return objName;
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
