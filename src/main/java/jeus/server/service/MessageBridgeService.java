/*
 * Ties the message bridge server to the server lifecycle through JMX notifications. startService
 * subscribes this object to the JEUS manager MBean, but only when the local descriptor configures
 * a message bridge. handleNotification then starts the MessageBridgeServer singleton on the
 * started notification and stops it on the stopping notification. stopService stops the bridge
 * again and unsubscribes, ignoring any failure while unsubscribing.
 */
package jeus.server.service;

import java.util.logging.Level;

import javax.management.InstanceAlreadyExistsException;
import javax.management.Notification;
import javax.management.NotificationListener;
import javax.management.ObjectName;

import jeus.descriptor.bind.JeusMainDescriptorJB;
import jeus.descriptor.jeusserver.JeusMainDescriptor;
import jeus.jms.bridge.MessageBridgeServer;
import jeus.management.JMXUtility;
import jeus.management.j2ee.J2EEManagedObject;
import jeus.management.j2ee.JEUSManagerMBean;
import jeus.util.JeusException;
import jeus.xml.binding.jeusDD.ResourceType;

public class MessageBridgeService extends JEUSService
	implements MessageBridgeServiceMBean, NotificationListener {
	private JEUSManagerMBean manager;

	/**
	 * Builds a fresh instance and registers it under the parent as a JeusService of type
	 * MessageBridgeService.
	 */
	public static J2EEManagedObject createMBean(String srvName, ObjectName parent, Object target) throws InstanceAlreadyExistsException {
		MessageBridgeService mo = new MessageBridgeService();
		return mo.createMBean(srvName, "JeusService", parent, parentKeyMap, "MessageBridgeService");
	}
	
	@Override
    public String getJeusType() {
		return "MessageBridgeService";
	}
	
	@Override
    public void startService(Object obj) throws JeusException {
		JeusMainDescriptor mainDesc = JeusMainDescriptorJB.getLocalJeusMainDescriptor();
		ResourceType resource = mainDesc.getJeusSystem().getResource();
		// The bridges start when the server has booted: ContainerManagerService, which is listed
		// before this service, boots the engine containers (whose engines bind the factories and
		// destinations) on the same notification.
		if (resource != null && resource.isSetMessageBridge()) {
			// The proxy is fetched only when a bridge is configured; otherwise manager stays null
			// and stopService skips removing the listener.
			manager = JMXUtility.getProxy(mbs, parentObjectName, JEUSManagerMBean.class, true);
			manager.addNotificationListener(this, null, null);
		}
	}
	
	@Override
    public void stopService() throws JeusException {
		JeusMainDescriptor mainDesc = JeusMainDescriptorJB.getLocalJeusMainDescriptor();
		ResourceType resource = mainDesc.getJeusSystem().getResource();
		if (resource != null && resource.isSetMessageBridge())
			MessageBridgeServer.getInstance().stop();
		if (manager != null) {
			try {
				// Any failure here is swallowed, so removing the listener can never make
				// stopService throw.
				manager.removeNotificationListener(this);
			} catch (Throwable e) {
			}
		}
	}

	public void handleNotification(Notification notification, Object handback) {
		if (JEUSManagerMBean.JEUSSERVER_STARTED.equals(notification.getType())) {
			try {
				MessageBridgeServer.getInstance().start();
			} catch (JeusException e) {
				// A start failure is logged with its cause and not rethrown, so notification
				// delivery itself does not fail.
				logger.log(Level.SEVERE, e.getMessage(), e);
			}
		} else if (JEUSManagerMBean.JEUSSERVER_STOPPING.equals(notification.getType()))
			MessageBridgeServer.getInstance().stop();
	}
}
