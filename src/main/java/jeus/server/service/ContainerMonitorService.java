/*
 * Runs a container monitor thread and exports or unexports it as the parent manager MBean reports
 * the server starting or stopping. startService only sets anything up when CONTAINER_CHECK_ALIVE
 * is on: it starts the thread, gets a proxy to the parent JEUSManager MBean and registers this
 * object as its listener. handleNotification then calls export on "jeus.server.started" and
 * unexport on "jeus.server.stopped". stopService removes the listener and then destroys the MBean.
 */
package jeus.server.service;

import javax.management.InstanceAlreadyExistsException;
import javax.management.Notification;
import javax.management.NotificationListener;
import javax.management.ObjectName;

import jeus.management.JMXUtility;
import jeus.management.j2ee.J2EEManagedObject;
import jeus.management.j2ee.JEUSManagerMBean;
import jeus.security.spi.LoginService;
import jeus.server.ContainerMonitorThread;
import jeus.server.JeusServer;
import jeus.server.JeusServerException;
import jeus.util.message.JeusMessage_Manager;
import jeus.util.properties.JeusManagerProperties;

/**
 * ContainerMonitorService
 *
 *
 */
public class ContainerMonitorService extends JEUSService implements ContainerMonitorServiceMBean, NotificationListener {
	public static final String J2EE_TYPE = "JeusService";
	public static final String JEUS_TYPE = "ContainerMonitorService";

	private ContainerMonitorThread containerMonitor;
	private JEUSManagerMBean manger;


	public static J2EEManagedObject createMBean(String name, ObjectName parent, Object param1) throws InstanceAlreadyExistsException {
		ContainerMonitorService mo = new ContainerMonitorService();
		return mo.createMBean(name, J2EE_TYPE, parent, parentKeyMap, JEUS_TYPE);
	}

	public void startService(Object param1) throws JeusServerException {
		LoginService.checkCodeSubject();
		JeusServer server = (JeusServer) param1;

		// When the check is off, containerMonitor and manger both stay null, and the null check in
		// stopService covers that case.
		if (JeusManagerProperties.CONTAINER_CHECK_ALIVE) {
			containerMonitor = new ContainerMonitorThread(server.getContainerManagerServiceName());
			containerMonitor.start();

			manger = JMXUtility.getProxy(mbs, parentObjectName, JEUSManagerMBean.class, true);
			try {
				// With no filter and no handback, every notification from the manager arrives
				// here, and handleNotification ignores every type except the two it tests. If
				// registration fails, the MBean is destroyed and the cause is wrapped in
				// JeusServerException _118.
				manger.addNotificationListener(this, null, null);
			} catch (Throwable t) {
				destroyMBean();
				throw new JeusServerException(JeusMessage_Manager._118, t);
			}
		}

	}

	public void stopService() throws JeusServerException {
		LoginService.checkCodeSubject();
		if (manger != null) {
			try {
				// A failure to remove the listener is dropped so that destroyMBean still runs.
				manger.removeNotificationListener(this);
			} catch (Throwable e) {
			}
		}
		destroyMBean();
	}

	public void handleNotification(Notification notification, Object handback) {
		String type = notification.getType();
		if ("jeus.server.started".equals(type)) {
			containerMonitor.export();
			logger.log(JeusMessage_Manager._161_LEVEL, JeusMessage_Manager._161);
		} else if ("jeus.server.stopped".equals(type)) {
			try {
				// A failing unexport is logged at _162's level and does not propagate out of the
				// listener.
				containerMonitor.unexport();
				logger.log(JeusMessage_Manager._163_LEVEL, JeusMessage_Manager._163);
			} catch (Throwable e) {
				logger.log(JeusMessage_Manager._162_LEVEL, JeusMessage_Manager._162, e);
			}
		}
	}

	public String getJeusType() {
		return JEUS_TYPE;
	}
}
