/*
 * Client side of the central session channel. It caches at most one connected SessionTransceiver
 * per remote NodeInfo, and all of them share one static, non-listening endpoint built when the
 * class loads. getTransceiver returns the cached instance, or creates one, connects it and caches
 * it. send writes a Packet and blocks for the reply, while sendAsync only writes. Each instance
 * owns one SocketStream; once that stream is found closed it is destroyed and dropped, and later
 * sends fail with IOException. The static destroy stops every instance and unexports the endpoint.
 */
package jeus.sessionmanager.central.network;

import java.io.IOException;
import java.net.Socket;
import java.util.Iterator;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

import jeus.io.helper.IOComponentCreator;
import jeus.io.protocol.message.ContentHandlerCreator;
import jeus.io.protocol.ssl.SSLConfig;
import jeus.net.ConnectionListener;
import jeus.net.ConnectionListenerFactory;
import jeus.net.Endpoint;
import jeus.net.MsgSync;
import jeus.net.NoListenID;
import jeus.net.SocketID;
import jeus.net.SocketStream;
import jeus.net.impl.NodeInfo;
import jeus.server.JeusEnvironment;
import jeus.sessionmanager.Constants;
import jeus.sessionmanager.central.CentralConstants;
import jeus.sessionmanager.util.SessionManagerUtil;
import jeus.util.JeusRuntimeException;
import jeus.util.logging.JeusLogger;
import jeus.util.message.JeusMessage_Session2;
import jeus.util.properties.JeusNetProperties;
import jeus.sessionserver.central.network.Packet;

public class SessionTransceiver {

	private static final JeusLogger logger = Constants.CENTRAL_SESSION_LOGGER;
	/**
	 * Maps NodeInfo to SessionTransceiver; the same map is given to every connection listener the
	 * endpoint creates.
	 */
	private static final ConcurrentHashMap LOCAL_SERVER_TABLE = new ConcurrentHashMap();
	
	private static final Object[] connectPiggybackData = new Object[0];

	private static Endpoint endpoint;
	
	static {
		// Runs at class load. The server SSL config is cloned into client mode, and a failure to
		// export throws JeusRuntimeException from the initializer, which leaves the class unusable
		// for the rest of the run.
		SSLConfig sslConfig = JeusEnvironment.currentServerContext().getSSLConfig(); 
		if(sslConfig != null) {
			sslConfig = (SSLConfig) sslConfig.clone();
			sslConfig.setUseClientMode(true);
		}

		String name = "SessionTransceiver" ;
		// IO component type 1 is non-blocking, 2 is blocking
		endpoint = new Endpoint(
				name, 
				(CentralConstants.SESSION_CLIENT_USE_NIO) ? 
						new IOComponentCreator(1, "IO-"+name, 
								JeusNetProperties.WRITE_REPEAT_COUNT, 
								CentralConstants.WRITE_BUFFER_LIMIT_BYTE, 
								CentralConstants.WRITE_BUFFER_RESTART_BYTE) :
						new IOComponentCreator(2, "IO-"+name), 
				new NoListenID(), new ContentHandlerCreator(), 
				new ConnectionListenerFactory() {
					public ConnectionListener createConnectionListener(Socket socket, SocketID socketID) { 
						try {
							return new SessionTransceiverConnectionListener(LOCAL_SERVER_TABLE); 
						} catch (Exception e) {
							throw new JeusRuntimeException(e);
						}
					}
				}, CentralConstants.SESSION_GLOBAL_USE_SSL ? sslConfig : null);
		
		try {
			endpoint.export();
		} catch (IOException ie) {
			throw new JeusRuntimeException(ie);
		}
	}
	
	/**
	 * Synchronized so that two callers for the same node cannot both miss the cache and open two
	 * connections. A new transceiver is cached only after its connection succeeds, so a failed
	 * connect throws IOException and leaves nothing cached; the timeouts matter only when a new
	 * instance is created.
	 */
	public static synchronized SessionTransceiver getTransceiver(NodeInfo nodeInfo, long connectTimeout, long replyWaitTimeout) throws IOException {
		SessionTransceiver transceiver = (SessionTransceiver)LOCAL_SERVER_TABLE.get(nodeInfo);
		
		if( transceiver == null ) {
			transceiver = new SessionTransceiver(nodeInfo, connectTimeout, replyWaitTimeout);
			transceiver.start();
		}
		
		return transceiver;
	}
	
	/**
	 * stop also removes each entry from the map; removing it again through the iterator is
	 * harmless on a ConcurrentHashMap, whose iterators tolerate concurrent changes.
	 */
	public static void destroy() {
		Iterator iter = LOCAL_SERVER_TABLE.values().iterator();
		
        while (iter.hasNext()) {         	
        	SessionTransceiver transceiver = (SessionTransceiver) iter.next();           	            	
        	transceiver.stop();
            iter.remove();
        }
        
		endpoint.unexport();
	}
	
	private AtomicBoolean running = new AtomicBoolean();	
	private SocketStream sockStream;
	/**
	 * Makes sure the current stream is destroyed at most once, whether stop or getSocketStream
	 * sees it first.
	 */
	private AtomicBoolean sockStreamClosed = new AtomicBoolean(false);
	
	private NodeInfo nodeInfo;
	private int connectionTimeout;
	private int replyWaitTimeout;
	
	private SessionTransceiver(NodeInfo nodeInfo, long connectionTimeout, long replyWaitTimeout) {		
		this.nodeInfo = nodeInfo;
		// The long timeouts are narrowed to int by safeCasting for the endpoint call.
		this.connectionTimeout = SessionManagerUtil.safeCasting(connectionTimeout);
		this.replyWaitTimeout = SessionManagerUtil.safeCasting(replyWaitTimeout);
	}
	
	private void start() throws IOException {
		running.set(true);
		
		if(logger.isLoggable(JeusMessage_Session2._22100_LEVEL))
			logger.log(JeusMessage_Session2._22100_LEVEL,JeusMessage_Session2._22100);
		
		try {
			// Connects with the configured retry count and timeouts; the connect piggyback data is
			// an empty array.
			sockStream = endpoint.getSocketStream(nodeInfo, CentralConstants.CONNECTION_RETRY_COUNT, connectPiggybackData, connectionTimeout, replyWaitTimeout);
			sockStreamClosed.set(false);
			
            if(logger.isLoggable(JeusMessage_Session2._22101_LEVEL))
            	logger.log(JeusMessage_Session2._22101_LEVEL, JeusMessage_Session2._22101, nodeInfo);
        } catch (IOException e) {
            if(logger.isLoggable(JeusMessage_Session2._22102_LEVEL))
            	logger.log(JeusMessage_Session2._22102_LEVEL, JeusMessage_Session2._22102, e);
            
            throw e;
        }

        LOCAL_SERVER_TABLE.put(nodeInfo, this);
	}	
	
	public void stop() {
		// The compare-and-set lets only the first of several concurrent stop calls do the
		// teardown.
		if (!running.compareAndSet(true, false)) return; 
		
		if(logger.isLoggable(JeusMessage_Session2._22103_LEVEL))
        	logger.log(JeusMessage_Session2._22103_LEVEL, JeusMessage_Session2._22103);
			
		if (sockStream != null && sockStreamClosed.compareAndSet(false, true)) {
			sockStream.destroy();
			sockStream = null;
		}
		
		// Removed from the table so the next getTransceiver for this node builds a fresh
		// connection.
		LOCAL_SERVER_TABLE.remove(nodeInfo);		
		
		if(logger.isLoggable(JeusMessage_Session2._22105_LEVEL))
        	logger.log(JeusMessage_Session2._22105_LEVEL, JeusMessage_Session2._22105, nodeInfo);
	}
	
	public void sendAsync(Packet sndpkt) throws IOException {
		if(!running.get()) { 
			throw new IOException("<SessionTransceiver> Attempting to reconnect.");
		}
		
		SocketStream currentSockStream = getSocketStream();
		
		if (currentSockStream == null) {
			throw new IOException("<SessionTransceiver> Attempting to reconnect.");
		}
		
		sndpkt.send(currentSockStream);
    }
	
	public Packet send(Packet sndpkt, MsgSync reply) throws IOException {
		if(!running.get()) { 
			throw new IOException("<SessionTransceiver> Attempting to reconnect.");
		}
		
		SocketStream currentSockStream = getSocketStream();
		
		if (currentSockStream == null) {
			throw new IOException("<SessionTransceiver> Attempting to reconnect.");
		}
		
        // The reply is awaited on the MsgSync passed in. Only a byte array is accepted and decoded
        // into a new Packet; any other reply object raises IOException.
        sndpkt.send(currentSockStream, reply);
        Object obj = reply.waitReply();
        
        if (obj instanceof byte[]) { 
        	Packet rcvpkt = new Packet();
        	rcvpkt.receive((byte[])obj);
        	
        	return rcvpkt;
        }
        
        throw new IOException("<SessionTransceiver> Received an unexpected reply message.");
    }    
	
    private SocketStream getSocketStream() {    	
        // Reads the field once into a local so a concurrent stop that nulls it cannot cause a null
        // dereference here. A closed stream is destroyed by whichever caller wins the
        // compare-and-set, and a losing caller still gets the closed stream back.
        SocketStream current = this.sockStream;
        if (current != null) {            	
        	if (current.isClosed() && sockStreamClosed.compareAndSet(false, true)) {            		
				current.destroy();
				this.sockStream = null; 
				current = null;
			} 
        }
        
        return current;
    }
    
    public int getCurrentConnections() {    	
    	// Counts every stream on the shared static endpoint, so the number covers the connections
    	// of all transceivers, not just this one.
    	SocketStream[] socketStreams = endpoint.getSocketStreams();
    	
    	if( socketStreams != null ) return socketStreams.length;
    	return 0;
    }
    
    public String toString() {
    	SocketStream info = getSocketStream();
    	
    	if( info == null ) return "SessionTransceiver(It has already been closed or is not valid.)";
    	return "SessionTransceiver(" + info.toString() + ")";
    }
}
