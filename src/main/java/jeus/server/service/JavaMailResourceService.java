/*
 * Binds JavaMail sessions into JNDI and registers a JavaMailResource MBean for each one under the
 * JeusManager's object name. startService does this for every MailSessionDescriptor in the local
 * main descriptor. bindMailResource does it for a single entry built from a MailEntryType and
 * returns that MBean's ObjectName. Both open an InitialContext with the same two environment
 * entries and close it in finally through closeContext. stopService only destroys this service's
 * own MBean; it does not unbind any session.
 */
package jeus.server.service;

import java.util.Enumeration;
import java.util.Hashtable;

import javax.management.InstanceAlreadyExistsException;
import javax.management.ObjectName;
import javax.naming.InitialContext;
import javax.naming.NamingException;

import jeus.descriptor.bind.JeusMainDescriptorJB;
import jeus.descriptor.jeusserver.JeusMainDescriptor;
import jeus.descriptor.jeusserver.MailSessionDescriptor;
import jeus.jndi.objectfactory.MailSessionResource;
import jeus.management.j2ee.J2EEManagedObject;
import jeus.management.j2ee.JavaMailResource;
import jeus.security.resource.ResourcePermission;
import jeus.security.spi.LoginService;
import jeus.security.util.LoginUtil;
import jeus.security.util.PermissionMaker;
import jeus.server.JeusServer;
import jeus.server.JeusServerException;
import jeus.util.message.JeusMessage_Manager;
import jeus.xml.binding.jeusDD.MailEntryType;

public class JavaMailResourceService extends JEUSService implements JavaMailResourceServiceMBean {
    public static final String J2EE_TYPE = "JeusService";
    public static final String JEUS_TYPE = "JavaMailResourceService";

    private ResourcePermission javaMailPermission;

    public static J2EEManagedObject createMBean(String srvName, ObjectName parent, Object target) throws InstanceAlreadyExistsException {
        JavaMailResourceService mo = new JavaMailResourceService();
        return mo.createMBean(srvName, J2EE_TYPE, parent, parentKeyMap, JEUS_TYPE);
    }

    protected void makePermissions() {
        super.makePermissions();
        javaMailPermission = PermissionMaker.makeResourcePermission(permissionName, "javaMailResource");
    }

    public void startService(Object obj) throws JeusServerException {
        LoginService.checkCodeSubject();
        InitialContext ctx = null;
        try {
            Hashtable env = new Hashtable();
            // Sets forced bindings to "true" and replicated bindings to "false" for this context;
            // bindMailResource uses the same pair.
            env.put("jeus.jndi.jns.forcedbindings", "true");
            env.put("jeus.jndi.jns.replicatebindings", "false");
            ctx = new InitialContext(env);

            JeusMainDescriptor desc = JeusMainDescriptorJB.getLocalJeusMainDescriptor();
            for (Enumeration e = desc.mailSession.elements(); e.hasMoreElements(); ) {
                MailSessionDescriptor maildesc = (MailSessionDescriptor) e.nextElement();
                // rebind replaces any object already bound under the export name instead of
                // failing as bind would.
                ctx.rebind(maildesc.getExportName(), new MailSessionResource(maildesc.properties));
                try {
                    // An MBean that already exists for this name is kept, and the loop moves on to
                    // the next session.
                    JavaMailResource.createMBean(maildesc.getExportName(), JeusServer.jeusManager.getObjectName(), maildesc);
                } catch (InstanceAlreadyExistsException iae) {
                }
            }
        } catch (Throwable e) {
            destroyMBean();
            throw new JeusServerException(JeusMessage_Manager._167, e);
        } finally {
            closeContext(ctx);
        }
    }

    public void stopService() throws JeusServerException {
        LoginService.checkCodeSubject();
        destroyMBean();
    }

    /**
     * Returns null both when any Throwable occurs and when reCreateMBean reports an existing
     * instance, so null alone does not tell the two apart.
     */
    public ObjectName bindMailResource(MailEntryType mailEntryType) {
        LoginUtil.checkPermissionWithCodeSubject(javaMailPermission);
        ObjectName objName = null;
        InitialContext ctx = null;
        try {
            MailSessionDescriptor maildesc = JeusMainDescriptorJB.getMailSessionDescriptor(mailEntryType);
            Hashtable env = new Hashtable();
            env.put("jeus.jndi.jns.forcedbindings", "true");
            env.put("jeus.jndi.jns.replicatebindings", "false");
            ctx = new InitialContext(env);
            ctx.rebind(maildesc.getExportName(), new MailSessionResource(maildesc.properties));
            try {
                // Uses reCreateMBean rather than the createMBean call that startService makes.
                objName = JavaMailResource.reCreateMBean(maildesc.getExportName(), JeusServer.jeusManager.getObjectName(), maildesc).getObjectName();
            } catch (InstanceAlreadyExistsException iae) {
            }
        } catch (Throwable e) {
            return null;
        } finally {
            closeContext(ctx);
            // Runs before the null return above takes effect, so the context is closed and the
            // logout happens on every path.
            LoginUtil.logoutWithRuntimeException();
        }
        return objName;
    }

    /**
     * Accepts null, for when the context was never created, and ignores close errors so they
     * cannot replace the caller's result or exception.
     */
    private static void closeContext(InitialContext ctx) {
        if (ctx != null) {
            try {
                ctx.close();
            } catch (NamingException ignore) {
            }
        }
    }

    public String getJeusType() {
        return JEUS_TYPE;
    }
}
