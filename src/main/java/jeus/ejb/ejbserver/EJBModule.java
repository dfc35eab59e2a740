/*
 * Tracks one deployed EJB module: its descriptor pair, a map from bean name to Container, and a
 * flag saying whether its service has started. The container map must be supplied through
 * setContainerList before startService, which passes the server and bean name to each container
 * and only then sets isRunning. resume, suspend and passivate return at once until that flag is
 * set, and they share the instance lock. undeploy goes through the static EJBServer.server by
 * module name, not through the server field.
 */
package jeus.ejb.ejbserver;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import jeus.ejb.container.Container;
import jeus.util.logging.JeusLogger;
import jeus.util.message.JeusMessage_EJB7;
import jeus.xml.binding.ejbHelper.ModulePair;

public final class EJBModule {

    private static final JeusLogger logger =
            (JeusLogger) JeusLogger.getLogger("jeus.ejb.ejbserver.EJBModule");

    /**
     * EJBDD information to deploy
     */
    private ModulePair moduleD;

    /**
     * Map containing bean name (as a key), Container (as a value) pair
     */
    private Map containerList;

    /**
     * Pointer to EJBServer
     */
    private EJBServer server;

    /**
     * ModuleName  ex) TravelAgentApp
     */
    private String moduleName;

    /**
     * Flag indicating whether the service has been started
     */
    private boolean isRunning;

    /**
     * Must be set through setFailedBeanInfo before isFailed is called, since isFailed reads its
     * length directly.
     */
    private FailedBeanInfo[] failedBeanInfos;

    private jeus.management.j2ee.EJBModule ejbModuleMBean;

    private HashMap successList;

    /**
     * The module name is copied from the descriptor once here; later calls read the field, not the
     * descriptor.
     */
    public EJBModule(ModulePair moduleD, EJBServer server) {
        this.moduleD = moduleD;
        this.server = server;
        this.moduleName = moduleD.getModuleName();
    }

    public void undeploy() throws EJBServerException {
        EJBServer.server.undeploy(moduleName);
    }

    public Map getContainerList() {
        return containerList;
    }

    public void setContainerList(Map containerList) {
        this.containerList = containerList;
    }

    public ModulePair getModulePair() {
        return moduleD;
    }

    public void startService()
            throws EJBServerException {

        // The map must have been set first. Containers are visited in the map's iteration order.
        Iterator e = containerList.keySet().iterator();

        while (e.hasNext()) {
            String beanName = (String) e.next();
            Container con = (Container) containerList.get(beanName);
            // The first container that throws stops the loop: earlier containers keep the server
            // they were given, later ones get none, and isRunning stays false.
            try {
                con.setEJBServer(server, beanName);
            } catch (Throwable ex) {
                if(logger.isLoggable(JeusMessage_EJB7._4951_LEVEL)){
                    logger.logp(JeusMessage_EJB7._4951_LEVEL , "EJBModule", "startService",
                            JeusMessage_EJB7._4951, new Object[] { beanName, moduleD.getModuleName()}, ex);
                }
                throw new EJBServerException(JeusMessage_EJB7._4951, new String[] { beanName, moduleD.getModuleName()}, ex);
            }
        }

        // Set only after every container accepted the server, so a failed start leaves resume,
        // suspend and passivate as no-ops.
        isRunning = true;
    }

    public synchronized void resume() {

        if (!isRunning) {
            return;
        }

        // Every container is resumed before the single module-level log entry is written.
        Iterator e = containerList.values().iterator();

        while (e.hasNext()) {
            ((Container) e.next()).resume();
        }

        if(logger.isLoggable(JeusMessage_EJB7._4952_LEVEL)){
            logger.logp(JeusMessage_EJB7._4952_LEVEL, "EJBModule", "resume", JeusMessage_EJB7._4952, moduleName);
        }
    }

    public synchronized void suspend() {

        if (!isRunning) {
            return;
        }

        Iterator e = containerList.values().iterator();

        // Like resume, all containers are suspended first and one message is logged for the whole
        // module.
        while (e.hasNext()) {
            ((Container) e.next()).suspend();
        }
        if(logger.isLoggable(JeusMessage_EJB7._4953_LEVEL)){
            logger.logp(JeusMessage_EJB7._4953_LEVEL, "EJBModule", "suspend", JeusMessage_EJB7._4953, moduleName);
        }
    }

    public synchronized void passivate() {

        if (!isRunning) {
            return;
        }


        Iterator e = containerList.values().iterator();
        Container con ;
        while (e.hasNext()) {
            con = (Container) e.next();
            // An undeployed container ends the whole pass, so containers after it in iteration
            // order are not passivated this time.
            if (con.isUndeployed()) {
                return;
            }
            // A failure in one container is only logged, and the loop moves on to the next
            // container.
            try {
                con.passivator();
            } catch (Throwable th) {
                if(logger.isLoggable(JeusMessage_EJB7._4954_LEVEL)){
                    logger.logp(JeusMessage_EJB7._4954_LEVEL, "EJBModule", "passivate",
                            JeusMessage_EJB7._4954, con.getContainerName(),th);
                }
            }
        }
    }

    /**
     * True when at least one failed bean entry was recorded; an empty array means the deployment
     * had no failed beans.
     */
    public boolean isFailed() {
        return failedBeanInfos.length > 0;
    }

    public void setFailedBeanInfo(FailedBeanInfo[] failedBeanInfos) {
        this.failedBeanInfos = failedBeanInfos;
    }

    public FailedBeanInfo[] getFailedBeanInfo() {
        return failedBeanInfos;
    }

    public void setEJBModuleMBean(jeus.management.j2ee.EJBModule ejbModule) {
        this.ejbModuleMBean = ejbModule;
    }

    public jeus.management.j2ee.EJBModule getEJBModuleMBean() {
        return ejbModuleMBean;
    }

    /**
     * Returns the String name taken from the descriptor, typed as Object.
     */
    public Object getModuleName() {
        return moduleName;
    }

    /**
     * Returns the same map as getContainerList.
     */
    public Map getUndeployContainerList() {
        return containerList;
    }
}
