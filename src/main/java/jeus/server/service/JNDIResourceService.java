/*
 * Starts and stops the naming server and its remote context factory for this server. startService
 * exports a JNSServer built from the local main descriptor's JNDI settings, then exports a new
 * RemoteContextFactoryImpl, and only then enables the MEJB utility. If any Throwable occurs, it
 * unwinds in reverse order: the factory first, then the local naming layer and the server. It then
 * destroys the MBean and rethrows. stopService runs the same teardown but only logs failures, and
 * it always destroys the MBean. The two fields hold the exported objects between start and stop
 * and are set to null once unexported.
 */
package jeus.server.service;

import javax.management.InstanceAlreadyExistsException;
import javax.management.ObjectName;

import jeus.descriptor.bind.JeusMainDescriptorJB;
import jeus.descriptor.jeusserver.JeusMainDescriptor;
import jeus.jndi.jns.delegate.RemoteContextFactoryImpl;
import jeus.jndi.jns.local.JNSLocal;
import jeus.jndi.jns.server.JNSServer;
import jeus.management.j2ee.J2EEManagedObject;
import jeus.security.spi.LoginService;
import jeus.server.JeusServerException;
import jeus.util.VirtualDNS;
import jeus.util.message.JeusMessage_Manager;
import jeus.util.message.JeusMessage_Manager1;

public class JNDIResourceService extends JEUSService implements JNDIResourceServiceMBean {
    /**
     * Set and exported in startService; nulled after unexport.
     */
    private JNSServer nserver;
    /**
     * Created only after the server export succeeds, so it can be null when start fails early.
     */
    private RemoteContextFactoryImpl remoteCtxFactory;
    public static final String J2EE_TYPE = "JeusService";
    public static final String JEUS_TYPE = "JNDIResourceService";

    public static J2EEManagedObject createMBean(String srvName, ObjectName parent, Object target) throws InstanceAlreadyExistsException {
        JNDIResourceService mo = new JNDIResourceService();
        return mo.createMBean(srvName, J2EE_TYPE, parent, parentKeyMap, JEUS_TYPE);
    }

    public void startService(Object obj) throws JeusServerException {
        LoginService.checkCodeSubject();
        try {
            JeusMainDescriptor desc = JeusMainDescriptorJB.getLocalJeusMainDescriptor();
            nserver = JNSServer.getJNSServer(desc.getJNDIServerDescriptor());
            // The server is exported before the factory; both rollback and stop undo them in the
            // opposite order.
            nserver.export();
            if (logger.isLoggable(JeusMessage_Manager._173_LEVEL))
                logger.log(JeusMessage_Manager._173_LEVEL, JeusMessage_Manager._173);
            remoteCtxFactory = new RemoteContextFactoryImpl();
            remoteCtxFactory.export();
            if (logger.isLoggable(JeusMessage_Manager._174_LEVEL))
                logger.log(JeusMessage_Manager._174_LEVEL, JeusMessage_Manager._174);
            // Reached only when both exports succeeded.
            J2EEManagedObject.setMEJBUtilityEnable();
        } catch (Throwable e) {
            if (logger.isLoggable(JeusMessage_Manager1._441_LEVEL))
                logger.log(JeusMessage_Manager1._441_LEVEL, JeusMessage_Manager1._441, e);

            try {
                // Null when the failure happened before the factory was created, so the unexport
                // is skipped.
                if (remoteCtxFactory != null) {
                    remoteCtxFactory.unexport();
                    remoteCtxFactory = null;
                }
            } catch (Throwable ex1) {
                if (logger.isLoggable(JeusMessage_Manager._175_LEVEL))
                    logger.log(JeusMessage_Manager._175_LEVEL, JeusMessage_Manager._175, ex1);
            }

            // Separate try from the factory cleanup, so a failure undoing the factory still lets
            // the server be taken down.
            try {
                JNSLocal.down();
                nserver.unexport();
                nserver = null;
            } catch (Throwable ex1) {
                if (logger.isLoggable(JeusMessage_Manager._177_LEVEL))
                    logger.log(JeusMessage_Manager._177_LEVEL, JeusMessage_Manager._177, ex1);
            }

            destroyMBean();
            // Uses the original error's toString as the message and keeps it as the cause.
            throw new JeusServerException(e.toString(), e);
        }
    }

    public void stopService() throws JeusServerException {
        LoginService.checkCodeSubject();
        try {
            // The null checks let stop run after a start that never got this far, or after an
            // earlier stop; JNSLocal.down is still called each time.
            if (remoteCtxFactory != null) {
                remoteCtxFactory.unexport();
                remoteCtxFactory = null;
            }
        } catch (Throwable ex1) {
            if (logger.isLoggable(JeusMessage_Manager._175_LEVEL))
                logger.log(JeusMessage_Manager._175_LEVEL, JeusMessage_Manager._175, ex1);
        }

        try {
            JNSLocal.down();
            if (nserver != null) {
                nserver.unexport();
                nserver = null;
            }
        } catch (Throwable ex1) {
            if (logger.isLoggable(JeusMessage_Manager._176_LEVEL))
                logger.log(JeusMessage_Manager._176_LEVEL, JeusMessage_Manager._176, ex1);
        }
        // Outside both try blocks, so the MBean is removed even after logged unexport failures.
        destroyMBean();
    }

    public String getJeusType() {
        return JEUS_TYPE;
    }
}
