/*
 * Management interface for a durable subscription: its identity, selector and remaining count,
 * plus inspecting messages by selector and removing one message by ID.
 */
package jeus.management.j2ee.jms;

import java.util.Vector;

import jeus.management.j2ee.J2EEResourceMBean;

public interface JMSDurableSubscriberResourceMBean
	extends J2EEResourceMBean {

    public String getName();

	public String getClientID();

	public int getRemainingMessages();

    public String getSelector();

	public Vector getMessageInfo(String selector);

	public void remove(String messageID);
}
