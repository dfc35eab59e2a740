/*
 * Adds message browsing by selector and removal by message ID to the queue destination interface.
 */
package jeus.management.j2ee.jms;

import java.util.Vector;

public interface JMSQueueDestinationResourceMBean extends JMSDestinationResourceMBean
{
	public Vector getMessageInfo(String selector);
	public void remove(String messageID);
}
