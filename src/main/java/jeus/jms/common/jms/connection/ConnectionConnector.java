/*
 * Declares the calls a connection uses on its link: bind a session ID and connection, send
 * messages, close.
 */
package jeus.jms.common.jms.connection;

import javax.jms.JMSException;

import jeus.jms.common.jms.message.MessageImpl;

/** 
 * - Connection 과 Connector 간의 통신 매개체
 */

public interface ConnectionConnector{

	public void setSessionID(int sessionID);
	public void setConnection(ConnectionImpl conn);
	public void sendMessage(MessageImpl message);
	public void close() throws JMSException;
}
