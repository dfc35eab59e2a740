/*
 * Receives messages over a JNS connection and applies them to the directory service held by a
 * JNSLocal. Most connection callbacks do nothing. runDelegatedTask runs the processor on the
 * calling thread, and piggyback data passes through unchanged. receiveMessage hands each message
 * to handle, which dispatches by type: events go to dispatchEvent, and server messages with
 * REPLICATE or DROP codes go to replicate or drop. An exception escaping handle destroys the
 * socket and cancels jnsLocal, and every connection close cancels it as well.
 */
package jeus.jndi.jns.local;

import java.io.EOFException;
import java.io.IOException;
import java.net.SocketException;

import jeus.jndi.jns.common.Message;
import jeus.net.ConnectionListener;
import jeus.net.SocketStream;
import jeus.util.logging.JeusLogger;
import jeus.util.message.JeusMessage_JNDI;
import jeus.util.message.JeusMessage_JNSLocal;

public class JNSLocalConnectionListener implements ConnectionListener {
	private JNSLocal				jnsLocal;
	private static JeusLogger		logger				= JNSLocal.getLogger();

	public JNSLocalConnectionListener(JNSLocal jnsLocal) {
		this.jnsLocal = jnsLocal;
	}

	public void connectionConnected(SocketStream sockStream)	throws SocketException {
	}

	public void connectionAccepted(SocketStream sockStream, int connectionType, Object piggybackedData) throws Exception {
	}

	public void runDelegatedTask(Runnable messageProcessor, boolean isReplyPacket, Object message) {
		// Runs synchronously; no separate thread or queue is involved.
		messageProcessor.run();
	}

	public Object getPiggybackData(int msgType, SocketStream sockStream, Object piggybackedData) {
		return piggybackedData;
	}

	public void writeDone(SocketStream sockStream) {
	}

	public void receiveMessage(Object msg, SocketStream sockStream, Object controlInfo) throws Exception{
		// dispatch the message.
		try {
			if (logger.isLoggable(JeusMessage_JNSLocal._41_LEVEL)) {
				logger.log(JeusMessage_JNSLocal._41_LEVEL,JeusMessage_JNSLocal._41, msg);
			}
				// A message that is not a Message fails this cast, and the ClassCastException
				// takes the same teardown path as a dispatch failure.
				handle((jeus.jndi.jns.common.Message)msg);
			} catch (Exception e) {
				logger.logp(JeusMessage_JNSLocal._46_LEVEL,"Receiver", "dispatchMsg", JeusMessage_JNSLocal._46, e);
				logger.logp(JeusMessage_JNSLocal._43_LEVEL,"Receiver", "dispatchMsg", JeusMessage_JNSLocal._43);
				logger.logp(JeusMessage_JNSLocal._44_LEVEL,"Receiver", "dispatchMsg", JeusMessage_JNSLocal._44, this.toString());
				// Any failure that escapes handle ends the whole connection, not just the current
				// message.
				sockStream.destroy();

				if (logger.isLoggable(JeusMessage_JNDI._74_LEVEL)) {
					logger.log(JeusMessage_JNDI._74_LEVEL, JeusMessage_JNDI._74, new Object[] { "exception occured during receiving" });
				}
				if(jnsLocal != null) {
					jnsLocal.cancel();
				}
			}
	}

	public void connectionClosed(Exception exception, SocketStream socketStream) {
		try {
			// EOFException and SocketException are both IOExceptions, so they must be tested
			// before the IOException branch or they would get its messages.
			if (exception != null){
			if (exception instanceof ClassNotFoundException){
				logger.logp(JeusMessage_JNSLocal._42_LEVEL,"Receiver", "dispatchMsg", JeusMessage_JNSLocal._42, exception);
				logger.logp(JeusMessage_JNSLocal._43_LEVEL,"Receiver", "dispatchMsg", JeusMessage_JNSLocal._43);
				logger.logp(JeusMessage_JNSLocal._44_LEVEL,"Receiver", "dispatchMsg", JeusMessage_JNSLocal._44, this);
			}  else if (exception instanceof SocketException) {
				logger.logp(JeusMessage_JNSLocal._61_LEVEL,"Receiver", "dispatchMsg", JeusMessage_JNSLocal._61, exception);
				logger.logp(JeusMessage_JNSLocal._43_LEVEL,"Receiver", "dispatchMsg", JeusMessage_JNSLocal._43);
				logger.logp(JeusMessage_JNSLocal._44_LEVEL,"Receiver", "dispatchMsg", JeusMessage_JNSLocal._44, this);
			}  else if (exception instanceof EOFException){
				logger.logp(JeusMessage_JNSLocal._43_LEVEL,"Receiver", "dispatchMsg", JeusMessage_JNSLocal._43);
				logger.logp(JeusMessage_JNSLocal._44_LEVEL,"Receiver", "dispatchMsg", JeusMessage_JNSLocal._44, this);
			}  else if (exception instanceof IOException) {
				logger.logp(JeusMessage_JNSLocal._45_LEVEL,"Receiver", "dispatchMsg", JeusMessage_JNSLocal._45,exception);
				logger.logp(JeusMessage_JNSLocal._44_LEVEL,"Receiver", "dispatchMsg", JeusMessage_JNSLocal._44, this);
			}  else {
				logger.logp(JeusMessage_JNSLocal._46_LEVEL,"Receiver", "dispatchMsg", JeusMessage_JNSLocal._46, exception);
				logger.logp(JeusMessage_JNSLocal._43_LEVEL,"Receiver", "dispatchMsg", JeusMessage_JNSLocal._43);
				logger.logp(JeusMessage_JNSLocal._44_LEVEL,"Receiver", "dispatchMsg", JeusMessage_JNSLocal._44, this);
			}
			}else {
				// A null exception means the connection closed without an error.
				if (logger.isLoggable(JeusMessage_JNSLocal._63_LEVEL)) {
					logger.log(JeusMessage_JNSLocal._63_LEVEL, JeusMessage_JNSLocal._63);
				}
			}
	}finally {
		if (logger.isLoggable(JeusMessage_JNDI._74_LEVEL)) {
			logger.log(JeusMessage_JNDI._74_LEVEL, JeusMessage_JNDI._74, new Object[] { "ConnectionClosed is requested" });
		}
		// Runs in the finally block, so jnsLocal is cancelled even if logging throws.
		if(jnsLocal != null) {
			jnsLocal.cancel();
		}
	}
	}

	/**
	 * Process the coming message.
	 *
	 * @param msg the message 
	 */
	private void handle(Message msg) {

		int msgType = msg.getType();

		// Without a JNSLocal or a directory service the message is logged and dropped, and the
		// connection is not torn down.
		if(jnsLocal == null) {
			logger.log(JeusMessage_JNSLocal._145_LEVEL,JeusMessage_JNSLocal._145);
			return;
		}

		DirService service = jnsLocal.getDirService();
		if(service == null) {
			logger.log(JeusMessage_JNSLocal._145_LEVEL,JeusMessage_JNSLocal._145);
			return;
		}
		
		switch(msgType) {
			case Message.EVENT: { // event message
				try {
					// Failures in the service are printed and swallowed here, so they never reach
					// receiveMessage's teardown.
					service.dispatchEvent(msg);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			break;
			case Message.SERVER: { // control message carrying a command code
				int code;
				Object key;
				Object value;

				code = msg.getCode();
				// The key at index 0 must be a String for both codes; a wrong type throws
				// ClassCastException inside the try and is only printed. DROP ignores the value at
				// index 1.
				key = msg.get(0);
				value = msg.get(1);

				switch (code) {
					case Message.REPLICATE: { // replicate
						try {
							service.replicate((String) key, value);                                
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
						break;
					case Message.DROP: { // drop
						try {
							service.drop((String) key);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
						break;
					// Unknown server codes are ignored.
					default:
						break;
				}
			}
			break;
			case Message.RESPONSE: {
				// A RESPONSE is not expected on this side; the exception reaches receiveMessage,
				// which destroys the socket and cancels jnsLocal.
				throw new RuntimeException();
			}
			default:
				break;
		}
	}
}
