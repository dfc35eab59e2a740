/*
 * One listener per accepted socket on the acceptor side of the central session channel, created by
 * SessionServerAcceptor. connectionAllowed sets up per-socket data in the shared ServiceHandler
 * and answers the connect packet. receiveMessage passes incoming messages to the acceptor, and
 * runDelegatedTask hands message processing to the managed thread pool. When the connection closes
 * for any reason other than a cross connection, the listener marks itself destroyed, drops the
 * per-socket data and ignores later connects and messages.
 */
package jeus.sessionmanager.central.network;

import java.io.IOException;

import jeus.net.AcceptorConnectionListenerSupport;
import jeus.net.NetworkControlPacket;
import jeus.net.SocketID;
import jeus.net.SocketStream;
import jeus.net.connection.CrossConnectionException;
import jeus.server.work.ManagedThreadPool;
import jeus.server.work.Work;
import jeus.sessionmanager.Constants;
import jeus.util.logging.JeusLogger;
import jeus.util.message.JeusMessage_Session2;

public class SessionManagerAcceptorConnectionListener extends AcceptorConnectionListenerSupport {
	private static final JeusLogger logger = Constants.CENTRAL_SESSION_LOGGER;
	private SessionServerAcceptor acceptor;
	private ManagedThreadPool managedThreadPool;
	private ServiceHandler serviceHandler;
	private boolean destoyed;
	
	public SessionManagerAcceptorConnectionListener(SessionServerAcceptor acceptor, ManagedThreadPool managedThreadPool, ServiceHandler serviceHandler) {
		this.acceptor = acceptor;
		this.managedThreadPool = managedThreadPool;
		this.serviceHandler = serviceHandler;
		this.destoyed = false;
	}
	
	/**
	 * A CrossConnectionException is only logged: the listener is not marked destroyed and the
	 * per-socket data is kept.
	 */
	public void connectionClosed(Exception exception, SocketStream socketStream) {
		if (exception != null && exception instanceof CrossConnectionException) {
			if(logger.isLoggable(JeusMessage_Session2._22121_LEVEL))
				logger.log(JeusMessage_Session2._22121_LEVEL, JeusMessage_Session2._22121, socketStream.getSocketID());
			
			return;
		}
		
		if(logger.isLoggable(JeusMessage_Session2._22122_LEVEL)) {
			if (exception == null)
				logger.log(JeusMessage_Session2._22122_LEVEL, JeusMessage_Session2._22122, socketStream.getSocketID());
			else
				logger.log(JeusMessage_Session2._22122_LEVEL, JeusMessage_Session2._22122, socketStream.getSocketID(), exception);
		}
		
		// Set before the data is cleared so that messages arriving on this listener after the
		// close are dropped in receiveMessage instead of reaching the acceptor.
		destoyed = true;
		serviceHandler.clearDataPerSocketId(socketStream.getSocketID());		
	}

	public void connectionAllowed(SocketStream sockStream, NetworkControlPacket packet, int connectionType, Object piggybackedData) throws IOException {
		if(logger.isLoggable(JeusMessage_Session2._22120_LEVEL))
			logger.log(JeusMessage_Session2._22120_LEVEL, JeusMessage_Session2._22120, sockStream.getSocketID());
		
		// A destroyed listener returns without writing the packet back.
		if (destoyed) {
			if(logger.isLoggable(JeusMessage_Session2._22124_LEVEL))
				logger.log(JeusMessage_Session2._22124_LEVEL, JeusMessage_Session2._22124, sockStream.getSocketID());
			
			return;
		}
		
		boolean accepted = false;		
		try {
			SocketID socketId = sockStream.getSocketID();
			serviceHandler.makeDataPerSocketId(socketId);
			accepted = true;
		} catch (Throwable th) {
			accepted = false;
			if(logger.isLoggable(JeusMessage_Session2._22125_LEVEL))
				logger.log(JeusMessage_Session2._22125_LEVEL, JeusMessage_Session2._22125, sockStream.getSocketID(), th);
			
		} finally {
			// The packet is written back whether or not setup succeeded; on failure the stream is
			// destroyed only after that write.
			sockStream.write(packet);
		}
		
		if (!accepted) {
			sockStream.destroy();
		}
	}

	public void receiveMessage(Object obj, SocketStream sockStream, Object controlInfo) {
		if (destoyed) {
			if(logger.isLoggable(JeusMessage_Session2._22124_LEVEL))
				logger.log(JeusMessage_Session2._22124_LEVEL, JeusMessage_Session2._22124, sockStream.getSocketID());
			
			return;
		}
		
		acceptor.handle(obj, sockStream);
	}

	public void runDelegatedTask(final Runnable messageProcessor, boolean isReplyPacket, Object message) {
		// Message processing runs on a pool thread rather than on the thread that delivered it;
		// release does nothing.
		managedThreadPool.schedule(new Work() {
			public void release() {				
			}

			@Override
			public void run() {
				messageProcessor.run();				
			}

			public String getName() {
				return "SessionServer-Central";
			}			
		});		
	}
}
