package jeus.management.j2ee.servlet;

import java.util.Hashtable;

import jeus.management.j2ee.J2EEManagedObjectMBean;
import jeus.management.j2ee.StatisticsProvider;

/**
 * The session container of a web engine or context group.
 */
public interface SessionContainerMoMBean extends J2EEManagedObjectMBean, StatisticsProvider {
	/** Keeps its sessions itself. */
	int LOCAL = 1;
	/** Keeps its sessions on a central session server. */
	int CENTRAL = 2;
	/** Shares its sessions with the other servers (distributed, peer to peer). */
	int ROUTER = 3;

	/** LOCAL, CENTRAL or ROUTER; it decides the kind of the stats. */
	int getContainerType();

	/** The session servers of a CENTRAL container, else null. */
	SessionServerInfo getCentralServerInfo();

	/** Whether each server a ROUTER container is connected to is alive, by server name. */
	Hashtable getP2PConnectionStatus();
}
