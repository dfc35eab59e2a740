/*
 * Contract for one network link: send objects, close it, report both endpoints, and accept a
 * disconnection notice.
 */
package jeus.jms.common.net;

public interface CommunicationEntry
{
	public void closeEntry();
	
	public void sendData(Object data) throws Exception;
	
	public java.net.InetAddress getLocalAddress();
    public int getLocalPort();
	public java.net.InetAddress getInetAddress();
    public int getPort();
	
	public void notifyDisconnection(Exception e);
}
