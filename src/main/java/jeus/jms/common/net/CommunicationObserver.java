/*
 * Callback that receives the exception when a communication link is lost.
 */
package jeus.jms.common.net;

public interface CommunicationObserver
{
	public void notifyDisconnection(Exception ex);
}
