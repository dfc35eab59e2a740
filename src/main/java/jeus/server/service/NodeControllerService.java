/*
 * Runs a NodeController for the JEUS server as a managed service. startService checks the calling
 * code subject, then builds the controller from the server and exports it. If either step throws,
 * the MBean is destroyed and the failure is wrapped in a JeusServerException. stopService repeats
 * the subject check, unexports and drops any controller, then destroys the MBean.
 */
package jeus.server.service;

import javax.management.InstanceAlreadyExistsException;
import javax.management.ObjectName;

import jeus.management.j2ee.J2EEManagedObject;
import jeus.security.spi.LoginService;
import jeus.server.JeusServer;
import jeus.server.JeusServerException;
import jeus.server.nodecontroller.NodeController;
import jeus.util.message.JeusMessage_Manager;

public class NodeControllerService extends JEUSService
    implements NodeControllerServiceMBean {
    private final int threadPoolSize = 3;

    private final int backlogSize = 5;

    private NodeController controller;


    public final static String J2EE_TYPE = "JeusService";

    public final static String JEUS_TYPE = "NodeControllerService";


    public static J2EEManagedObject createMBean(String srvName, ObjectName parent,
        Object target) throws InstanceAlreadyExistsException {

        NodeControllerService mo = new NodeControllerService();
        return mo.createMBean(srvName, J2EE_TYPE, parent, parentKeyMap,
            JEUS_TYPE);
    }

    public void startService(Object obj) throws JeusServerException {
        LoginService.checkCodeSubject();

        JeusServer server = (JeusServer)obj;

        try {
            controller = new NodeController(server);
            controller.export();

        } catch (Throwable ex) {
            // Destroying the MBean before rethrowing keeps a service that failed to start from
            // staying registered.
            destroyMBean();

            throw new JeusServerException(JeusMessage_Manager._178, ex);
        }
    }
    public void stopService() throws JeusServerException {
        LoginService.checkCodeSubject();
        if (controller != null) {
            controller.unexport();
            controller = null;
        }
        // Runs even when no controller was started.
        destroyMBean();
    }

    public String getJeusType() {
        return JEUS_TYPE;
    }
}
