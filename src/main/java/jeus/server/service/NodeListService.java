/*
 * Keeps a node-name set shared by every instance and reports which nodes the manager MBean
 * currently counts as alive. The constructor seeds the set from the manager's getAliveNodeNames
 * and registers this object as a filtered listener on the manager. handleNotification then adds a
 * name on resurrection and removes it on failure or shutdown, and passes each of the five accepted
 * event types on as this MBean's own notification. preDestruction unregisters the listener. Every
 * read and write of the set locks on the set itself.
 */
package jeus.server.service;

import java.io.IOException;
import java.io.Serializable;
import java.util.HashSet;
import java.util.Set;

import javax.management.InstanceAlreadyExistsException;
import javax.management.ListenerNotFoundException;
import javax.management.MBeanNotificationInfo;
import javax.management.MBeanServerConnection;
import javax.management.Notification;
import javax.management.NotificationFilter;
import javax.management.NotificationListener;
import javax.management.ObjectName;

import jeus.descriptor.bind.JeusMainDescriptorJB;
import jeus.descriptor.jeusserver.JeusMainDescriptor;
import jeus.management.JMXUtility;
import jeus.management.enterprise.agent.MEJBUtility;
import jeus.management.j2ee.J2EEManagedObject;
import jeus.management.j2ee.JEUSManagerMBean;
import jeus.util.JeusException;

/**
 * This is an internal use MBean that support node distribution<br>
 */
@SuppressWarnings("unchecked")
public class NodeListService extends JEUSService implements NodeListServiceMBean, NotificationListener
{
	public static final String J2EE_TYPE = "JeusService";
	public static final String JEUS_TYPE = "NodeListService";
	
    // node list for node check service
    private static Set nodeList = new HashSet();

    /**
     * Proxy to the manager MBean; the listener added in the constructor is removed through this
     * same proxy in preDestruction.
     */
    private JEUSManagerMBean jeusManager;
	/**
	 * Read once at construction, so isBackupNode reports the value at that time and does not query
	 * the manager again.
	 */
	private boolean isBackupNode;

	/**
	 * The listener is registered before the alive names are read, so a change that happens after
	 * registration still reaches the set; a name seen by both paths is stored once because the set
	 * holds no duplicates. Names are only added here and the set is never cleared, so names left
	 * by an earlier instance stay in it.
	 */
	public NodeListService(ObjectName jeusManagerObjectName) throws IOException {
    	MBeanServerConnection msFacade = MEJBUtility.getMEJBUtility();
		
    	jeusManager = JMXUtility.getProxy(msFacade, jeusManagerObjectName, JEUSManagerMBean.class, true);
		isBackupNode = jeusManager.isBackupNode();
		jeusManager.addNotificationListener(
			this, new NodeListNotificationFilter(), null);

		String[] names = jeusManager.getAliveNodeNames();
		synchronized (nodeList)
		{
			for (int i = 0; i < names.length; i++)
			{
				nodeList.add(names[i]);
			}
		}
    }
	
	/**
	 * If target is an ObjectName it is taken as the manager's name; otherwise parent is used both
	 * as the manager's name and as the MBean parent. No parent key map is passed.
	 */
	public static J2EEManagedObject createMBean(String srvName, ObjectName parent, Object target) 
																		throws InstanceAlreadyExistsException, IOException 
    {
		NodeListService srvmbean;
		if (target instanceof ObjectName) {
			srvmbean = new NodeListService((ObjectName)target);
		} else {
			srvmbean = new NodeListService(parent);
		}
		return srvmbean.createMBean(srvName, J2EE_TYPE, parent, null, null);
    }

    ///////////////////////////////////////////////////////////////
    /////////////////// Node Check
    ///////////////////////////////////////////////////////////////
    private void removeNodeName(Notification notification) {
        // The notification's user data is taken as the node name; removing a name that is not in
        // the set changes nothing.
        synchronized (nodeList) {
            nodeList.remove(notification.getUserData());
        }
    }

    private void addNodeName(Notification notification) {
        synchronized (nodeList) {
            nodeList.add(notification.getUserData());
        }
    }


    ///////////////////////////////////////////////////////////////
    ///////// Events
    ///////////////////////////////////////////////////////////////
     /**
     * Handling notification
     * The notification of ManagerMBean is relayed.
     */
    public
    void handleNotification(Notification notification, Object handback)
    {
        // The set is updated before the event is passed on, so a listener of this MBean that calls
        // getAliveNodeNames on receipt sees the new state. The user data is cast to Serializable,
        // so it must be Serializable or null, or a ClassCastException is thrown.
        if (notification.getType().equals(JEUSMANAGER_CLUSTER_RESURRECTED))
		{
            addNodeName(notification);
			sendNotification(JEUSMANAGER_CLUSTER_RESURRECTED, notification.getMessage(), (Serializable)notification.getUserData());
        }
        else if (notification.getType().equals(JEUSMANAGER_CLUSTER_FAILED))
		{
            removeNodeName(notification);
			sendNotification(NodeListServiceMBean.JEUSMANAGER_CLUSTER_FAILED, notification.getMessage(), (Serializable)notification.getUserData());
		}
        else if (notification.getType().equals(JEUSMANAGER_CLUSTER_DOWNED))
		{
            removeNodeName(notification);
			sendNotification(NodeListServiceMBean.JEUSMANAGER_CLUSTER_DOWNED, notification.getMessage(), (Serializable)notification.getUserData());
        }
        else if (notification.getType().equals(JEUSMANAGER_BACKUP_CLUSTER_RESURRECTED))
        {
			// Backup-cluster events are passed on but leave the alive-node set unchanged.
			sendNotification(NodeListServiceMBean.JEUSMANAGER_BACKUP_CLUSTER_RESURRECTED, notification.getMessage(), (Serializable)notification.getUserData());
        }
        else if (notification.getType().equals(JEUSMANAGER_BACKUP_CLUSTER_FAILED))
        {
			sendNotification(JEUSMANAGER_BACKUP_CLUSTER_FAILED, notification.getMessage(), (Serializable)notification.getUserData());
        }
    }

	public String[] getEventTypes() {
		return eventType;
	}

	public MBeanNotificationInfo[] getNotificationInfo() {
		return eventNotificationInfo;
	}


	public String getJeusType() {
		return JEUS_TYPE;
	}

	
    ///////////////////////////////////////////////////////////////
    /////////////////// Lifecycle
    ///////////////////////////////////////////////////////////////

	public void startService(Object obj) throws JeusException {
	}

	public void stopService() throws JeusException {
	}

	/**
	 * If the listener is not registered, the exception's stack trace is printed and destruction
	 * goes on.
	 */
	protected void preDestruction() {
		try {
			jeusManager.removeNotificationListener(this);
		} catch (ListenerNotFoundException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Copies the set while holding its lock, so the returned array is not changed by later
	 * notifications; an empty set gives an empty array.
	 */
	public String[] getAliveNodeNames() {
		synchronized (nodeList) {
			return (String[])nodeList.toArray(new String[nodeList.size()]);
		}
	}

    /**
     * Only names listed in the descriptor's primarys are checked against the alive set, and every
     * other name counts as in the cluster. Example: with primarys [a, b] and alive {a}, a gives
     * true, b gives false, c gives true. nodeName must not be null when primarys is non-empty,
     * because nodeName.equals is called on it.
     */
    public boolean isInWorkingCluster(String nodeName)
    {
        JeusMainDescriptor desc = JeusMainDescriptorJB.getLocalJeusMainDescriptor();

        for (int i = 0; i < desc.primarys.size(); i++) {
            String clusteredNode = (String)desc.primarys.get(i);

            if (nodeName.equals(clusteredNode)) {
                synchronized (nodeList) {
                    return nodeList.contains(nodeName);
                }
            }
        }

        // This case indicates node is not belonged to cluster.
        return true;
    }

	public boolean isBackupNode() {
		return isBackupNode;
	}

	/**
	 * Passes exactly the five types that handleNotification handles, so other manager
	 * notifications never reach the listener.
	 */
	static class NodeListNotificationFilter implements NotificationFilter {
		public boolean isNotificationEnabled(Notification notification) {
			return notification.getType().equals(JEUSMANAGER_CLUSTER_DOWNED)
				|| notification.getType().equals(JEUSMANAGER_CLUSTER_FAILED)
				|| notification.getType().equals(JEUSMANAGER_BACKUP_CLUSTER_FAILED)
				|| notification.getType().equals(JEUSMANAGER_BACKUP_CLUSTER_RESURRECTED)
				|| notification.getType().equals(JEUSMANAGER_CLUSTER_RESURRECTED);
		}
	}
}
