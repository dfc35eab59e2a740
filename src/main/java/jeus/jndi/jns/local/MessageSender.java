package jeus.jndi.jns.local;

import java.io.IOException;

import jeus.jndi.jns.common.Message;
import jeus.jndi.jns.util.ThreadPool;
import jeus.util.ErrorMsgManager;
import jeus.util.RMISerializer;

/**
 * <code>MessageSender</code> supports the methods that send the 
 * requests of all kinds to the JNSServer by writing an object on the <code>RMISerializer</code>.
 *
 */
public class MessageSender {
	/**
	 * Sends the given message in the given <code>RMISerializer</code> object.
	 *
	 * @param os the <code>RMISerializer</code> object which contains the
	 * socket stream connected to the JNSServer.
	 *
	 * @param msg <code>Message</code> object to be sent.
	 *
	 * @throws IOException if there is an input/output exception between the 
	 * JNSLocal and the JNC server, which can happen if the connection to the 
	 * JNC server is broken by server side or network error.
	 */
	public static void sendMessage(RMISerializer os, Message msg) throws IOException {
		if(os == null)
			throw new IOException(ErrorMsgManager.getLocalizedString(7024));
		synchronized(os) {
			os.reset();
			os.writeObject(msg);
			os.flush();
		}
	}
	

	// The thread pool is not used; the message is sent directly
	public static void sendMessage(RMISerializer os, Message msg, ThreadPool threadPool) throws IOException {
		sendMessage(os, msg);
	}
}
