/*
 * Starts and stops containers through the container manager service of the server. startService
 * takes the manager's object name from the server passed in, keeps it in a field and, through a
 * proxy, asks the manager to start all containers under this service's name. stopService reuses
 * that stored name to bring the containers down, so it only works after startService has run.
 */
package jeus.server.service;

import javax.management.InstanceAlreadyExistsException;
import javax.management.ObjectName;

import jeus.management.JMXUtility;
import jeus.management.j2ee.J2EEManagedObject;
import jeus.security.spi.LoginService;
import jeus.server.JeusServer;
import jeus.server.JeusServerException;
import jeus.util.JeusException;

public class StartBackupContainerService extends JEUSService implements StartBackupContainerServiceMBean {

    private final static String JEUS_TYPE = "StartBackupContainerService";

    private ObjectName containerManagerServiceName;

    public static J2EEManagedObject createMBean(String srvName, ObjectName parent, Object target) throws InstanceAlreadyExistsException {

        StartBackupContainerService mo = new StartBackupContainerService();

        return mo.createMBean(srvName, "JeusService", parent, parentKeyMap, JEUS_TYPE);
    }

    @Override
    public void startService(Object obj) throws JeusException {
        // The caller check runs before any container work.
        LoginService.checkCodeSubject();

        JeusServer server = (JeusServer) obj;
        // Stored because stopService gets no server argument and needs the same manager.
        containerManagerServiceName = server.getContainerManagerServiceName();
        ContainerManagerServiceMBean managerService =
                JMXUtility.getProxy(mbs, containerManagerServiceName, ContainerManagerServiceMBean.class, false);
        managerService.startAllContainer(myNameString);
    }

    @Override
    public void stopService() throws JeusServerException {
        LoginService.checkCodeSubject();

        ContainerManagerServiceMBean managerService =
                JMXUtility.getProxy(mbs, containerManagerServiceName, ContainerManagerServiceMBean.class, false);
        managerService.downContainer(myNameString, null);
    }

    @Override
    public String getJeusType() {
        return JEUS_TYPE;
    }

}
