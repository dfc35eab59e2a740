/*
 * Connection callbacks for the transceiver's client endpoint. The connect-time hooks either do
 * nothing or echo the piggyback data back, and message processing runs directly on the calling
 * thread. A bad or undecodable message destroys the stream, and both that case and a close remove
 * the stream's SocketID from the table given at construction.
 */
package jeus.sessionmanager.central.network;

import java.io.IOException;
import java.net.SocketException;
import java.util.concurrent.ConcurrentHashMap;

import jeus.net.ConnectionListener;
import jeus.net.SocketStream;
import jeus.util.logging.JeusLogger;
import jeus.util.message.JeusMessage_Session2;
import jeus.sessionserver.central.network.Packet;

public class SessionTransceiverConnectionListener implements ConnectionListener {    
	private static final JeusLogger logger = (JeusLogger)JeusLogger.getLogger("jeus.session");
	private ConcurrentHashMap localServerTable;
	 
	public SessionTransceiverConnectionListener(ConcurrentHashMap localServerTable) {
		this.localServerTable = localServerTable;
	}

	/**
	 * For a transceiver that keeps no table of its own streams.
	 */
	public SessionTransceiverConnectionListener() {
		this(new ConcurrentHashMap());
	}
	
	public void connectionConnected(SocketStream sockStream) throws SocketException {		
	}

	public void connectionAccepted(SocketStream sockStream, int connectionType, Object piggybackedData) throws Exception {	
	}

	public void runDelegatedTask(Runnable messageProcessor,
			boolean isReplyPacket, Object message) {		
		// Runs inline rather than on a pool, unlike the acceptor-side listener.
		messageProcessor.run();
	}

	public Object getPiggybackData(int msgType, SocketStream sockStream,
			Object piggybackedData) {		
		return piggybackedData;
	}

	public void receiveMessage(Object message, SocketStream sockStream, Object controlInfo) throws Exception {		
		// Anything other than a non-null byte array on a non-null stream is treated as a broken
		// connection; with a null stream there is nothing to destroy, so only the log entry is
		// written.
		if (message == null || !(message instanceof byte[]) || sockStream == null) {	    	
			if(logger.isLoggable(JeusMessage_Session2._22107_LEVEL))
				logger.log(JeusMessage_Session2._22107_LEVEL, JeusMessage_Session2._22107, (sockStream == null) ? "null": sockStream.getSocketID().toString());
			
			if (sockStream != null) {
				sockStream.destroy();
				localServerTable.remove(sockStream.getSocketID());
			}
		} else {
			// A byte array is decoded into a Packet; if decoding throws IOException, the stream is
			// destroyed and its entry removed.
			Packet rcvpkt = new Packet();
			try {
				rcvpkt.receive((byte[])message);
			} catch (IOException ie) {
				if(logger.isLoggable(JeusMessage_Session2._22107_LEVEL))
					logger.log(JeusMessage_Session2._22107_LEVEL, JeusMessage_Session2._22107, sockStream.getSocketID());
				
				sockStream.destroy();
				localServerTable.remove(sockStream.getSocketID());
			} 			
		}
	}

	/**
	 * Runs on every close, with or without an exception, and always removes the stream's SocketID
	 * entry.
	 */
	public void connectionClosed(Exception exception, SocketStream sockStream) {
		if(logger.isLoggable(JeusMessage_Session2._22106_LEVEL)) {
			if (exception != null)
				logger.log(JeusMessage_Session2._22106_LEVEL, JeusMessage_Session2._22106, sockStream, exception);
			else
				logger.log(JeusMessage_Session2._22106_LEVEL, JeusMessage_Session2._22106, sockStream);
		}
		localServerTable.remove(sockStream.getSocketID()); 		
	}    
}
