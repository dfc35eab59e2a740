/*
 * Runnable reader of incoming data; its input stream is set before the thread starts.
 */
package jeus.jms.common.net;

import java.io.InputStream;

public interface DataReader extends Runnable
{
	public void setInputStream(InputStream in) 
			throws java.io.IOException;
}
