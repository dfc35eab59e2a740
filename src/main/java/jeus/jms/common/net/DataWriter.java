/*
 * Writes single objects, batches or pings; the owning SocketEntry sets its output stream and
 * socket before use.
 */
package jeus.jms.common.net;

import java.io.OutputStream;

public interface DataWriter
{
	public void setOutputStream(OutputStream out) 
			throws java.io.IOException;
	public void sendData(Object obj) 
			throws Exception;
	public void sendData(Object[] obj) 
			throws Exception;
	public void setSocket(java.net.Socket socket);
	public void sendPing() 
			throws Exception;
}
