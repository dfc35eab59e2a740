package jeus.jms.client.facility;

import javax.jms.Session;

/**
 * ClientFacility implementation could handle the event which is raised when a new JMS session is created.
 */
public interface SessionRegistable {
	/**
	 * Session created.
	 */
	public void enlistSession(int sessionID, Session s);
	/**
	 * Session closed.
	 */
	public void delistSession(int sessionID);
}
