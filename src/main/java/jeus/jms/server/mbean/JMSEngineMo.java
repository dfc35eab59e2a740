/*
 * Represents the JMS engine as a management object whose behaviour switches on
 * JMSServer.isStandalone. Outside standalone mode, registration, notifications, start, stop and
 * destruction go to the inherited EngineMo. In standalone mode, registration, notifications and
 * destruction are skipped, and start and stop run the state changes and hooks directly. down
 * checks the calling code's subject and then shuts the wrapped JMSServer down.
 */
package jeus.jms.server.mbean;

import java.io.Serializable;

import javax.management.InstanceAlreadyExistsException;
import javax.management.ObjectName;

import jeus.jms.server.JMSServer;
import jeus.management.j2ee.manager.EngineMo;
import jeus.security.spi.LoginService;
import jeus.server.enginecontainer.EngineContainerException;

public class JMSEngineMo extends EngineMo implements JMSEngineMoMBean {
    public final static String J2EE_TYPE = "JeusService";

    public final static String JEUS_TYPE = "JMSEngine";

    /**
     * Keys of the ancestor resources used when registering the engine under its parent.
     */
    protected static final String[] parentKeyMap = { "J2EEServer", "JeusManager" };

    private final JMSServer server;

    private final String engineName;

    public static JMSEngineMo createMBean(String engineName, ObjectName parent, JMSServer target)
            throws InstanceAlreadyExistsException {
        JMSEngineMo resource = new JMSEngineMo(engineName, target, parent);

        // In standalone mode the engine object is still returned, but it is never registered.
        if (!JMSServer.isStandalone())
            resource.createMBean(engineName, J2EE_TYPE, parent, parentKeyMap, JMSEngineMo.JEUS_TYPE);

        return resource;
    }

    public JMSEngineMo(String engineName, JMSServer server, ObjectName parent) {
        super(parent);

        this.engineName = engineName;
        this.server = server;
    }

    public void sendNotification(String event, String message, Serializable userData) {
        if (!JMSServer.isStandalone())
            super.sendNotification(event, message, userData);
    }

    public void start() throws Exception {
        // Standalone order: state to starting, preStart, postStart, then running. Any exception
        // marks the engine failed and is rethrown unchanged.
        if (JMSServer.isStandalone()) {
            try {
                setStart(null, null);
                preStart();
                postStart();
                setRunning(null, null);
            } catch (Exception e) {
                setFailed(null, null);
                throw e;
            }
        } else {
            super.start();
        }
    }

    public void stop() throws Exception {
        // Mirrors start: stopping, preStop, postStop, stopped. A failure sets the failed state and
        // rethrows.
        if (JMSServer.isStandalone()) {
            try {
                setStopping(null, null);
                preStop();
                postStop();
                setStopped(null, null);
            } catch (Exception e) {
                setFailed(null, null);
                throw e;
            }
        } else {
            super.stop();
        }
    }

    public void down() throws EngineContainerException {
        // The caller check comes first, so shutdown runs only if it returns normally.
        LoginService.checkCodeSubject();

        server.shutdown();
    }

    public void destroyMBean() {
        if (!JMSServer.isStandalone())
            super.destroyMBean();
    }

    public String getEngineName() {
        return engineName;
    }

    protected String initPermissionName() {
        // For example, engine name "jms1" gives "jeus.management.jmsEngine.jms1".
        return new StringBuffer().append("jeus.management.jmsEngine.").append(engineName).toString();
    }
}
