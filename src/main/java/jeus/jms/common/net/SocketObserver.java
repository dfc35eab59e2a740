/*
 * Callback handed the exception that ended a socket connection.
 */
package jeus.jms.common.net;

public interface SocketObserver
{
	public void notifyDisconnection(Exception ex);
}
