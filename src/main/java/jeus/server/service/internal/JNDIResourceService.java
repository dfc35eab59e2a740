/*
 * Starts and stops the server's naming service. startService exports the naming server described
 * in the server descriptor, optionally exports a remote context factory, installs a local JNDI
 * client and registers a domain configuration listener. If any of these steps fails, it rolls back
 * whatever was exported and rethrows. stopService stops the COS naming service and then unexports
 * the factory and naming server, each in its own try block. As a management bean it also lists and
 * looks up local bindings, recursing into nested contexts, and hands other JNDI information
 * queries to a utility class.
 */
package jeus.server.service.internal;

import java.io.IOException;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;
import java.util.logging.Level;

import javax.management.InstanceAlreadyExistsException;
import javax.management.ObjectName;
import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NameNotFoundException;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.Reference;

import jeus.corba.COSNamingService;
import jeus.descriptor.JEUSConfigurationRoot;
import jeus.descriptor.JEUSServerDescriptor;
import jeus.jndi.jns.common.JNDIUtil;
import jeus.jndi.jns.common.JeusNameClassPair;
import jeus.jndi.jns.common.NameEnumerationImpl;
import jeus.jndi.jns.delegate.RemoteContextFactoryImpl;
import jeus.jndi.jns.local.JNDIClient;
import jeus.jndi.jns.local.JNDIClientFactory;
import jeus.jndi.jns.local.JNDILocalClient;
import jeus.jndi.jns.local.JNDILocalInfo;
import jeus.jndi.jns.local.JNDIRemoteClient;
import jeus.jndi.jns.server.JNSServer;
import jeus.jndi.util.JndiInformationUtil;
import jeus.management.JMXManagerException;
import jeus.management.JMXUtility;
import jeus.management.j2ee.J2EEManagedObjectMBean;
import jeus.server.JeusServerException;
import jeus.server.config.NamingServerTypeObserver;
import jeus.server.service.JEUSService;
import jeus.server.service.JeusLifeCycleService;
import jeus.server.work.ManagedThreadPool;
import jeus.util.logging.JeusLogger;
import jeus.util.message.JeusMessageBundles;
import jeus.util.message.JeusMessage_Server;
import jeus.util.message.JeusMessage_Server1;
import jeus.util.properties.JeusJNDIProperties;

public class JNDIResourceService extends JEUSService
    implements JNDIResourceServiceMBean, JeusLifeCycleService {
    /**
     * Set during startService and cleared on stop or after a failed start; getThreadPool needs it
     * to be set.
     */
    private JNSServer nserver;

    /**
     * Created only when remote contexts are enabled, so it may stay null even while the service
     * runs.
     */
    private RemoteContextFactoryImpl remoteCtxFactory;

    private boolean startOnBoot = true;

    private JeusLogger logger = (JeusLogger) JeusLogger.getLogger("jeus.service");

    private static final String ServiceName = "JNDIResourceService";

    private static final JNDIResourceService instance = new JNDIResourceService();

    @Override
    public String getServiceName() {
        return ServiceName;
    }

    public static JNDIResourceService getInstance() {
        return instance;
    }

    @Override
    public void createMBean(final String srvName, final ObjectName parent) throws InstanceAlreadyExistsException, IOException {
        // Unlike the sibling services, this one registers with a null parent key map.
        instance.createMBean(srvName, "JeusService", parent, null, ServiceName);
    }

    @Override
    protected String initPermissionName() throws JMXManagerException {
        J2EEManagedObjectMBean parent = JMXUtility.getProxy(mbs, parentObjectName, J2EEManagedObjectMBean.class, false);
        // Example: parent permission name "p" and own name "s" give "p.JNDIResourceService.s".
        return parent.getPermissionName() + "." + getJeusType() + "." + myNameString;
    }

    @Override
    public void startService() throws JeusServerException {
        try {
            JEUSServerDescriptor serverDesc = JEUSConfigurationRoot.getInstance().getServerDescriptor();
            // A missing server descriptor is turned into an exception so that it goes through the
            // same rollback path as other start failures.
            if (serverDesc == null) {
                throw new Exception(JeusMessageBundles.getMessage(JeusMessage_Server1._824));
            }
            nserver = JNSServer.getJNSServer(serverDesc.getJNDIServerDescriptor());
            // The naming server is exported first, and everything after it depends on this step
            // succeeding.
            nserver.export();

            if (logger.isLoggable(JeusMessage_Server._173_LEVEL)) {
                logger.log(JeusMessage_Server._173_LEVEL, JeusMessage_Server._173);
            }
            // The remote context factory is exported only when the remote-context property is
            // enabled.
            if (JeusJNDIProperties.USE_REMOTE_CONTEXT) {
                remoteCtxFactory = new RemoteContextFactoryImpl();
                remoteCtxFactory.export();

                if (logger.isLoggable(JeusMessage_Server._174_LEVEL)) {
                    logger.log(JeusMessage_Server._174_LEVEL, JeusMessage_Server._174);
                }
            }

            // An empty environment yields a local client, which is installed process-wide through
            // the factory.
            Hashtable env = new Hashtable();
            JNDIClient jndiClient = JNDILocalClient.getInstance(env);
            JNDIClientFactory.setJNDIClient(jndiClient);

            // The listener is registered last, so a failure in any earlier step leaves it
            // unregistered.
            ConfigurationManagerAgentService.addDomainListener(new NamingServerTypeObserver());
        } catch (Throwable t) {
            if (logger.isLoggable(JeusMessage_Server1._441_LEVEL)) {
                logger.log(JeusMessage_Server1._441_LEVEL, JeusMessage_Server1._441, t);
            }

            try {
                // The null check covers a failure that happens before the factory was created, and
                // the case where remote contexts are disabled.
                if (remoteCtxFactory != null) {
                    remoteCtxFactory.unexport();
                    remoteCtxFactory = null;
                }
            } catch (Throwable ex) {
                if (logger.isLoggable(JeusMessage_Server._175_LEVEL)) {
                    logger.log(JeusMessage_Server._175_LEVEL, JeusMessage_Server._175, ex);
                }
            }

            // stop JNS server

            try {
                // The remote client is shut down before the naming server is unexported, the same
                // order stopService uses.
                JNDIRemoteClient.down();
                nserver.unexport();
                nserver = null;
            } catch (Throwable ex) {
                if (logger.isLoggable(JeusMessage_Server._177_LEVEL)) {
                    logger.log(JeusMessage_Server._177_LEVEL, JeusMessage_Server._177, ex);
                }
            }

            // The thrown exception carries the original cause, which is also logged above.
            throw new JeusServerException(JeusMessage_Server1._441, t);
        }
    }

    @Override
    public void stopService() throws JeusServerException {
        ConfigurationManagerAgentService.removeDomainListener(new NamingServerTypeObserver());

        COSNamingService cosNamingService = COSNamingService.getInstance();

        try {
            // COS naming is stopped first, and its errors are logged only at FINER with an empty
            // message.
            cosNamingService.stop();
        } catch (Throwable ex) {
            if (logger.isLoggable(Level.FINER)) {
                logger.log(Level.FINER, "", ex);
            }
        }

        // Each teardown step has its own try block, so a failure in one step does not skip the
        // steps after it.
        try {
            if (remoteCtxFactory != null) {
                remoteCtxFactory.unexport();
                remoteCtxFactory = null;
            }
        } catch (Throwable ex) {
            if (logger.isLoggable(JeusMessage_Server._175_LEVEL)) {
                logger.log(JeusMessage_Server._175_LEVEL, JeusMessage_Server._175, ex);
            }
        }
        try {
            JNDIRemoteClient.down();
            // The null check makes stopService harmless after a failed start, which has already
            // cleared nserver.
            if (nserver != null) {
                nserver.unexport();
                nserver = null;
            }
        } catch (Throwable ex) {
            if (logger.isLoggable(JeusMessage_Server._176_LEVEL)) {
                logger.log(JeusMessage_Server._176_LEVEL, JeusMessage_Server._176, ex);
            }
        }
    }

    public ManagedThreadPool getThreadPool() {
        // Valid only after a successful startService, since nserver is null otherwise.
        return nserver.getJnsServerThreadPool();
    }

    @Override
    public boolean isStartOnBoot() {
        return startOnBoot;
    }

    @Override
    public void setStartOnBoot(boolean start) {
        startOnBoot = start;
    }

    @Override
    public JNDILocalInfo localList(final String name) throws NamingException {
        Hashtable env = new Hashtable();
        // Sets the provider's localbindings property to true for this context only.
        env.put("jeus.jndi.jns.localbindings", "true");
        InitialContext ctx = new InitialContext(env);
        NameEnumerationImpl ne = (NameEnumerationImpl) ctx.list(name);
        // Example: a context "jdbc" holding "ds1" yields info named "jdbc" with class name
        // javax.naming.Reference and one child entry for "ds1".
        if (ne.isContext()) {
            Vector subInfos = new Vector();
            subContext((Context) ctx.lookup(name), subInfos);
            return new JNDILocalInfo(name, Reference.class.getName(), subInfos);
        }

        // For a name that is not a context, only the first listed pair is returned; an empty
        // listing throws a NamingException.
        if (ne.hasMoreElements()) {
            JeusNameClassPair nc = (JeusNameClassPair) ne.next();
            return new JNDILocalInfo(nc.getName(), nc.getClassName());
        } else {
            throw new NamingException("Not context : " + name);
        }
    }

    private void subContext(final Context ctx, final Vector infos) {
        NamingEnumeration ne;
        try {
            // If the context cannot be listed, infos is left unchanged and no error is raised.
            ne = ctx.list("");
        } catch (NamingException e) {
            return;
        }
        // A NamingException on a single entry skips only that entry, and the loop goes on with the
        // rest.
        while (ne.hasMoreElements()) {
            try {
                JeusNameClassPair nc = (JeusNameClassPair) ne.next();
                String name = nc.getName();
                String className = nc.getClassName();

                Reference ref = nc.getReference();
                // Only references that point to a JNS context are recursed into; every other entry
                // becomes a leaf.
                if ((ref != null) && JNDIUtil.isJNSContext(ref)) {
                    Vector subInfos = new Vector();
                    subContext((Context) ctx.lookup(name), subInfos);
                    infos.add(new JNDILocalInfo(name, className, subInfos));
                } else {
                    infos.add(new JNDILocalInfo(name, className));
                }
            } catch (NamingException e) {
            }
        }
    }

    @Override
    public JeusNameClassPair localLookup(final String name) throws NamingException {
        Hashtable env = new Hashtable();
        env.put("jeus.jndi.jns.localbindings", "true");
        InitialContext ctx = new InitialContext(env);
        NamingEnumeration enumeration = ctx.list(name);
        // Returns the first listed pair for the name, and an empty listing becomes a
        // NameNotFoundException.
        if (enumeration.hasMoreElements()) {
            return (JeusNameClassPair) enumeration.nextElement();
        } else {
            throw new NameNotFoundException(name);
        }
    }

    @Override
    public Object getJndiInfo(String jndiName) throws NamingException {
        return JndiInformationUtil.getJndiInfo(jndiName);
    }

    @Override
    public List<JeusNameClassPair> getJndiListInfo(String jndiName) throws NamingException {
        return JndiInformationUtil.getJndiListInfo(jndiName);
    }

    @Override
    public List<JeusNameClassPair> getJavaNamespaceJndiList(String applicationID, String jndiContextName, String applicationName, String moduleName, String componentName)
            throws NamingException {
        return JndiInformationUtil.getJavaNamespaceJndiList(applicationID, jndiContextName, applicationName, moduleName, componentName);
    }
}
