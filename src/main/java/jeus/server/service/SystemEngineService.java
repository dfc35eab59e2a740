/*
 * Starts and stops the system engine as a managed service and controls the engine's WebAdmin HTTP
 * listener. startService reads the local main descriptor and starts the engine only when JNLP or
 * WebAdmin is enabled; a failed start runs stopService before the error is rethrown wrapped.
 * stopService shuts the engine down, logs any failure, and always destroys this MBean. The
 * listener operations suspend or resume the WebAdmin connector of the running engine and fail with
 * JeusServerException when there is no engine or no listener.
 */
package jeus.server.service;

import javax.management.InstanceAlreadyExistsException;
import javax.management.ObjectName;

import jeus.descriptor.bind.JeusMainDescriptorJB;
import jeus.descriptor.jeusserver.JeusMainDescriptor;
import jeus.management.j2ee.J2EEManagedObject;
import jeus.security.spi.LoginService;
import jeus.server.JeusServerException;
import jeus.server.SystemEngineController;
import jeus.servlet.connection.HttpConnector;
import jeus.servlet.deployment.StartingException;
import jeus.util.VirtualDNS;
import jeus.util.message.JeusMessage_Manager;

public class SystemEngineService extends JEUSService implements SystemEngineServiceMBean {

    public final static String J2EE_TYPE = "JeusService";
    public final static String JEUS_TYPE = "SystemEngineService";
    
    /**
     * Create JEUSService MBean
     * 
     * @param srvName the name of the Mbean
     * @param parent the MBean's parent ObjectName
     * @param target not used for service
     * 
     * @exception InstanceAlreadyExistsException if already id MBean is
     *            in the mBeanServer
     */
    public static J2EEManagedObject createMBean(String srvName, ObjectName parent, Object target) 
	throws InstanceAlreadyExistsException {
	
	SystemEngineService mo 
	    = new SystemEngineService();
	
	return mo.createMBean(srvName, J2EE_TYPE, parent, 
			      parentKeyMap, JEUS_TYPE);
    }
    
    public void startService(Object obj)
        throws JeusServerException {
        LoginService.checkCodeSubject();
        try {
            JeusMainDescriptor desc = JeusMainDescriptorJB.getLocalJeusMainDescriptor();

            // With both flags off no engine starts and nothing is logged; startService simply
            // returns.
            if(desc.isEnableJNLP() || desc.isEnableWA()) {
                SystemEngineController.startEngine(VirtualDNS.LOCAL_VIRTUALNAME, 
                                                   desc.isEnableJNLP(), desc.isEnableWA(), desc.getAllowedServer());

                if(logger.isLoggable(JeusMessage_Manager._191_LEVEL)) {
                    logger.log(JeusMessage_Manager._191_LEVEL, JeusMessage_Manager._191);
                }
           }
        } 
        catch(JeusServerException dex) {
            // A partial start is cleaned up first; stopService also destroys this MBean, so the
            // service does not stay registered after the failure.
            this.stopService();
            throw new JeusServerException(JeusMessage_Manager._192, dex);
        } 
    }
    
    
    public void stopService()
        throws JeusServerException {
        LoginService.checkCodeSubject();
        try {
            SystemEngineController.downEngine();
        } 
        catch(Throwable ex) {
            // Any failure, even an Error, is only logged, so the MBean is still destroyed below
            // and the caller gets no exception from the engine shutdown.
            if(logger.isLoggable(JeusMessage_Manager._193_LEVEL)) {
                logger.log(JeusMessage_Manager._193_LEVEL, JeusMessage_Manager._193, ex);
            }
        } 
        finally {
            this.destroyMBean();
        }
    }
    
    public void startAdminHttpListener() throws JeusServerException {
        try {
            // A StartingException from resuming is wrapped with the same message key used for a
            // failed engine start.
            adminHttpListener().resumeConnector();
        } catch (StartingException e) {
            throw new JeusServerException(JeusMessage_Manager._192, e);
        }
    }

    public void stopAdminHttpListener() throws JeusServerException {
        // Suspending is not wrapped; only a missing engine or listener makes this throw.
        adminHttpListener().suspendConnector();
    }

    /** The HTTP listener of WebAdmin in the system engine. */
    private HttpConnector adminHttpListener() throws JeusServerException {
        // A missing engine and an engine without a listener both end in the same exception below.
        HttpConnector listener = SystemEngineController.systemEng == null ? null
                : SystemEngineController.systemEng.getSystemContext().getAdminHttpListener();
        if (listener == null) {
            throw new JeusServerException("the system engine runs no WebAdmin listener", null);
        }
        return listener;
    }

    public String getJeusType() {
        return JEUS_TYPE;
    }
}
