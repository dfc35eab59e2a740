/*
 * Serves one accepted session-server connection: on the handshake it creates per-socket data in
 * the shared ServiceHandler and writes the reply packet, hands each incoming message to
 * SessionServerAcceptor.handle, and clears that data when the connection closes. The destoyed flag
 * is the only state it holds. Once a close sets it, later handshakes and messages are logged and
 * dropped. Control packets run on the calling thread, and all other tasks go to the acceptor's
 * shared pool.
 */
package jeus.sessionserver.central.network;

import java.io.IOException;

import jeus.net.AcceptorConnectionListenerSupport;
import jeus.net.NetworkControlPacket;
import jeus.net.SocketID;
import jeus.net.SocketStream;
import jeus.net.impl.CrossConnectionException;
import jeus.util.CommonExecutor;
import jeus.util.logging.JeusLogger;
import jeus.util.message.JeusMessage_Session1;

public class SessionManagerAcceptorConnectionListener extends AcceptorConnectionListenerSupport {
	
	private static final JeusLogger logger = (JeusLogger) JeusLogger.getLogger("jeus.session");
	
	private SessionServerAcceptor acceptor;
	
	private CommonExecutor pooledExecutor; 
	
	private ServiceHandler serviceHandler;
	
	private boolean destoyed;
	
	public SessionManagerAcceptorConnectionListener(SessionServerAcceptor acceptor, CommonExecutor pooledExecutor, ServiceHandler serviceHandler) {
		this.acceptor = acceptor;
		this.pooledExecutor = pooledExecutor;
		this.serviceHandler = serviceHandler;
		
		this.destoyed = false;
	}
	
	/**
	 * {@inheritDoc}
	 */
	public void connectionClosed(Exception exception, SocketStream socketStream) {
		// A cross-connection close returns before destoyed is set and before per-socket data is
		// cleared, so this listener still accepts messages afterwards.
		if (exception != null && exception instanceof CrossConnectionException) {
			if (logger.isLoggable(JeusMessage_Session1._2121_LEVEL)) {
				logger.log(JeusMessage_Session1._2121_LEVEL, JeusMessage_Session1._2121, socketStream.getSocketID());
			}
			return;
		}
		
		if (logger.isLoggable(JeusMessage_Session1._2122_LEVEL)) {
			if (exception == null) {
				logger.log(JeusMessage_Session1._2122_LEVEL, JeusMessage_Session1._2122, socketStream.getSocketID());	
			} else {
				logger.log(JeusMessage_Session1._2122_LEVEL, JeusMessage_Session1._2122, socketStream.getSocketID(), exception);
			}
		}
		
		// Nothing resets the flag to false after construction, so this listener drops every later
		// handshake and message.
		destoyed = true;
		serviceHandler.clearDataPerSocketId(socketStream.getSocketID());
	}
	
	/**
	 * {@inheritDoc}
	 */
	public void connectionAllowed(SocketStream sockStream, NetworkControlPacket packet, int connectionType, Object piggybackedData) throws IOException {
		if (logger.isLoggable(JeusMessage_Session1._2120_LEVEL)) {
			logger.log(JeusMessage_Session1._2120_LEVEL, JeusMessage_Session1._2120, sockStream.getSocketID());	
		}
		
		if (destoyed) {
			if (logger.isLoggable(JeusMessage_Session1._2124_LEVEL)) {
				logger.log(JeusMessage_Session1._2124_LEVEL, JeusMessage_Session1._2124, sockStream.getSocketID());	
			}
			return;
		}
		
		// The flag starts true so that any Throwable from makeDataPerSocketId leaves it set and
		// the stream is destroyed below.
		boolean needTobeClose = true;
		try {
			SocketID socketId = sockStream.getSocketID();
			
			serviceHandler.makeDataPerSocketId(socketId);
			
			needTobeClose = false;
		} catch (Throwable t) {
			if (logger.isLoggable(JeusMessage_Session1._2125_LEVEL)) {
				logger.log(JeusMessage_Session1._2125_LEVEL, JeusMessage_Session1._2125, sockStream.getSocketID(), t);	
			}
		} finally {
			// The handshake packet is written in finally, so it goes out even when setup failed.
			// If the write throws IOException, the method exits before the destroy check.
			sockStream.write(packet);
		}
		
		if (needTobeClose) {
			sockStream.destroy();
		}
	}
	
	/**
	 * {@inheritDoc}
	 */
	public void receiveMessage(Object obj, SocketStream sockStream, Object controlInfo) {
		if (destoyed) {
			if (logger.isLoggable(JeusMessage_Session1._2124_LEVEL)) {
				logger.log(JeusMessage_Session1._2124_LEVEL, JeusMessage_Session1._2124, sockStream.getSocketID());	
			}
			return;
		}
		
		acceptor.handle(obj, sockStream);
	}
	
	/**
	 * The form the network layer calls: messages and replies, never control packets.
	 */
	public void runDelegatedTask(Runnable messageProcessor, boolean isReplyPacket, Object messageInfo) {
		// Passing false for isControlPacket sends every task from this form to the pool.
		runDelegatedTask(messageProcessor, false, isReplyPacket, messageInfo);
	}

	/**
	 * {@inheritDoc}
	 */
	public void runDelegatedTask(Runnable messageProcessor, boolean isControlPacket, boolean isReplyPacket, Object messageInfo) {
		// Control packets run at once on the network thread. Everything else is queued so the
		// network thread is not held by message processing.
		if (isControlPacket) {
			messageProcessor.run();
		} else {
			try {
				pooledExecutor.execute(messageProcessor);	
			} catch (InterruptedException e) {
				e.printStackTrace();
				// The pool did not take the task, so it runs on the calling thread instead.
				try {
					messageProcessor.run();
				} finally {
					// Restores the interrupt status in finally, so it is set even if the task
					// itself throws.
					Thread.currentThread().interrupt();
				}
			}
		}
	}
}
