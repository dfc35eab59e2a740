/*
 * Management interface for the node-list service: it declares the five cluster event type strings,
 * the notification info built from them, and the node queries.
 */
package jeus.server.service;

import javax.management.MBeanNotificationInfo;

import jeus.management.j2ee.EventProvider;
import jeus.management.j2ee.J2EEManagedObjectMBean;
import jeus.management.j2ee.J2eeNotificationImpl;

public interface NodeListServiceMBean extends J2EEManagedObjectMBean, EventProvider {

	public static final String JEUSMANAGER_CLUSTER_DOWNED = new String("jeus.manger.cluster.downed");
	public static final String JEUSMANAGER_CLUSTER_FAILED = new String("jeus.manger.cluster.failed");
	public static final String JEUSMANAGER_CLUSTER_RESURRECTED = new String("jeus.manger.cluster.resurrected");
	public static final String JEUSMANAGER_BACKUP_CLUSTER_RESURRECTED = new String("jeus.manger.cluster.backup.resurrected");
	public static final String JEUSMANAGER_BACKUP_CLUSTER_FAILED = new String("jeus.manger.cluster.backup.failed");
	/**
	 * The five types this MBean can emit; NodeListService returns this array from getEventTypes,
	 * and its filter accepts the same set.
	 */
	public static final String eventType[] = new String[] { 
																			JEUSMANAGER_CLUSTER_DOWNED,
																			JEUSMANAGER_CLUSTER_FAILED,
																			JEUSMANAGER_CLUSTER_RESURRECTED,
																			JEUSMANAGER_BACKUP_CLUSTER_FAILED,
																			JEUSMANAGER_BACKUP_CLUSTER_RESURRECTED
	};
	/**
	 * One notification-info entry that covers all five types, with the notification class name
	 * taken from J2eeNotificationImpl.
	 */
	public static final MBeanNotificationInfo[] eventNotificationInfo = new MBeanNotificationInfo[] { 
			new MBeanNotificationInfo(eventType, J2eeNotificationImpl.NOTIFICIATION_CLASS_NAME, "Notify node distribution event")
	};

	
	
	////////////////////////////////////////
	/// node check
	public String[] getAliveNodeNames();
	/**
	 * Returns true for any node that is not a configured primary; for a primary, returns whether
	 * it is currently alive.
	 */
	public boolean isInWorkingCluster(String nodeName);
	public boolean isBackupNode();

}
