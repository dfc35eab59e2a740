/*
 * Declares what a session needs from a consumer: its consumer number and session, redelivery or
 * acknowledgement of a message by ID, admin messages, recovery for a server ID, and writing its
 * description to a DataIO.
 */
package jeus.jms.server.jms;

import java.io.IOException;

import javax.jms.JMSException;

import jeus.jms.common.admin.AdminMessage;
import jeus.jms.common.jms.message.MessageImpl;
import jeus.jms.common.message.DataIO;

public interface JMSSessionConnector {
	public void setConsumerID(int number);

	public void setSession(JMSSession session);

	public MessageImpl redeliver(String messageID);

	public void acknowledge(String messageID);

	public void sendAdminMessage(AdminMessage adminMessage);

	public void recover(String serverID) throws JMSException;
	
	public void writeConsumerInfo(DataIO dio) throws IOException;
}
