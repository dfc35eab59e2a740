/*
 * Listens on the server's service port with a blocking server socket and hands each accepted
 * socket to an Establisher, which usually runs on the shared thread pool. The Establisher reads
 * the first CreateEntryMessage, then creates or recovers a client entry or a cluster entry and
 * replies with an establish ack, or with a nack on a JMSException in the client path. run() must
 * execute on its own thread; it records that thread so suspend() and shutdown() can interrupt it.
 * The suspended and shutdown flags are written under this object's monitor and gate the accept
 * loop through checkStatus().
 */
package jeus.jms.server.comm;

import java.io.EOFException;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.SocketException;
import java.nio.channels.ServerSocketChannel;
import java.nio.channels.SocketChannel;

import javax.jms.JMSException;
import javax.jms.ResourceAllocationException;

import jeus.jms.common.comm.ChannelHandler;
import jeus.jms.common.comm.Negotiator;
import jeus.jms.common.logger.JMSLogger;
import jeus.jms.common.message.MessageUtil;
import jeus.jms.common.message.admin.AdminMessage;
import jeus.jms.common.message.admin.CreateEntryMessage;
import jeus.jms.server.JMSClientEntryRemote;
import jeus.jms.server.JMSClusterEntry;
import jeus.jms.server.manager.ClusterManager;
import jeus.jms.server.manager.ThreadPoolManager;
import jeus.util.logging.JeusLevel;
import jeus.util.logging.JeusLogger;
import jeus.util.properties.JeusNetPropertyValues;

class Acceptor implements Runnable {
	
    /**
     * Supplies the bind address, port, backlog and timeouts, and is where new entries are looked
     * up, created, cancelled and recovered.
     */
    private ServerChannel server;
    private ServerSocketChannel serverSocket;
    
    /**
     * Thread name in place before run() renamed it, restored in the finally block.
     */
    private String prevName; 
    /**
     * Non-null only while run() is executing, so suspend() and shutdown() interrupt the accept
     * thread only when one exists.
     */
    private Thread executor;
    private boolean suspended;
    private boolean shutdown;
    
    /**
     * Counter that numbers instances so each Acceptor gets its own logger.
     */
    private static volatile int _instanceIDS = 0;
    
	private int _instanceID = _instanceIDS++;
	private JeusLogger logger = JMSLogger.getLogger(Acceptor.class, _instanceID);
    
    /**
     * Binds during construction, so a bind failure surfaces here as an exception and no Acceptor
     * exists without a bound socket.
     */
    public Acceptor(ServerChannel server) throws Exception {
        this.server = server;
        initialize();
    }
    
    private void initialize() throws Exception {
        String address = server.getServerAddress();
        int port = server.getServicePort();
        
        serverSocket = ServerSocketChannel.open();
        // Blocking mode makes accept() wait for a connection instead of returning null.
        serverSocket.configureBlocking(true);
        // set socket address to bind() with; loopback address binds to the wildcard address
        InetSocketAddress localAddr = new InetSocketAddress(
        		                      "127.0.0.1".equals(address)?null: JeusNetPropertyValues.getByName(address), 
        		                      port);
        // bind to the service port
        serverSocket.socket().bind(localAddr, server.getBacklogSize());
        logger.debug(" ---- [Acceptor/initialize] " + serverSocket);
    }
    
    /**
     * Renames the thread to "acceptor-<port>" for the duration of the loop and always restores it,
     * even if doAccept throws.
     */
    public void run() {
        executor = Thread.currentThread(); 
        
        try {
	        prevName = executor.getName();
	        executor.setName("acceptor-" + server.getServicePort());
	        doAccept();
        } finally {
            executor.setName(prevName);
            executor = null;
        }
    }
 
    /**
     * Closing the server socket makes a blocked accept() throw IOException; because shutdown is
     * already true, doAccept skips recovery and the next checkStatus() returns false.
     */
    public synchronized void shutdown() {
        shutdown = true;
        
        if (executor != null) {
        	executor.interrupt();
        }
        try { serverSocket.close(); } catch (IOException ioe) {}
    }
    
    /**
     * Loops until checkStatus() reports shutdown, accepting one socket per pass.
     */
    protected void doAccept() {
        while(checkStatus()) {
            try {
	            SocketChannel socket = serverSocket.accept();
	            Establisher establisher = new Establisher(socket);
	            
	            try {
	            	ThreadPoolManager.execute(establisher);
	            } catch (InterruptedException ex) { 
	            	establisher.run();
	            }
	            
            } catch (IOException ioe) {           	
            	if (! shutdown) {
            		server.recoverServerChannel();
            	}
            }
        }            
    }	
    
    /**
     * Blocks while suspended and returns false as soon as shutdown is set. An interrupt is
     * swallowed so the flags are re-read after every wake-up, including the interrupt sent by
     * shutdown().
     */
    private synchronized boolean checkStatus() {
        while (true) {
            if (shutdown) return false;
            if (! suspended) return true;
           
            try { wait(); } catch (InterruptedException ex) {}
        }
    }
    
    /**
     * notifyAll wakes an accept thread parked in checkStatus().
     */
    public synchronized void resume() {
        suspended = false;
        notifyAll();
    }
    
    /**
     * Interrupting a thread blocked in ServerSocketChannel.accept closes that channel with
     * ClosedByInterruptException, which doAccept routes to server.recoverServerChannel because
     * shutdown is false.
     */
    public synchronized void suspend() {
        suspended = true;
        notifyAll();
        
        if (executor != null) {
            executor.interrupt();
        }
    }
    
    /**
     * checkAvailable() runs first and can refuse the connection by throwing. A failure to set the
     * read timeout is only logged, and the entry is still created.
     */
    private ChannelHandler createClientEntry(SocketChannel socket) throws Exception {
    	server.checkAvailable();
    	// set socket connection timeout
    	try {
    		socket.socket().setSoTimeout(server.getConnectionTimeout());
    	} catch (SocketException se) {
	    	logger.log(JeusLevel.INFORMATION, " -- [Acceptor/createClientEntry] failed to set socket timeout for " +
	    			socket + ".. just continue");
	    }
        ChannelHandler handler = new JMSClientEntryRemote(server, socket);       
        handler.channelEstablished();
        return handler;
    }
    
    /**
     * A timeout of 0 means reads on a peer link never time out, unlike client sockets. A
     * SocketException here propagates and fails the whole accept.
     */
    private ChannelHandler createClusterEntry(SocketChannel socket, ClusteredPeer peer) throws Exception {
    	socket.socket().setSoTimeout(0);      
    	// create cluster entry 
        ChannelHandler handler = new JMSClusterEntry(server, socket, peer); 
        handler.channelEstablished();
        return handler;
    }
    
    /**
     * Negotiator supplies the socket plus the readMessage, writeMessage and closeSocket calls used
     * for the handshake.
     */
    private class Establisher extends Negotiator implements Runnable {

        public Establisher(SocketChannel socket) throws IOException {
            super(socket);
        }

        /**
         * Every failure path closes the socket. EOF closes it silently, and anything else,
         * including a first message that is not a CreateEntryMessage, is logged before closing.
         */
        public void run() {
            try {
                CreateEntryMessage message = (CreateEntryMessage) readMessage();
                logger.debug(" ---- [Acceptor$Establisher/run] " + message + " from " + socket);    
                
                switch (message.getOperationID()) {
	                case 13: // client connection
	                	handleClientConnection(message);
	                    break;
	                case 14: // cluster connection
	                	handleClusterConnection(message);
	                    break;               
                    default:
                    	logger.debug(" -- [Acceptor/prepareSocket] invalid protocol " + message);
                    	closeSocket();
                        break;
                }
                
            } catch(EOFException eof) {
            	closeSocket();
            	
            } catch(Throwable t) {
            	logger.log(JeusLevel.INFORMATION, "connection failed", t);
            	closeSocket();
            }	
        }
        
        /**
         * The peer's accepted() check must pass before an entry is acquired. Any failure marks
         * acceptFailed and rethrows so run() closes the socket, and acceptSuccess is recorded only
         * after the entry has started.
         */
        private void handleClusterConnection(CreateEntryMessage message) throws Exception {
        	String peerName = message.getBrokerName();
        	ClusteredPeer peer = ClusterManager.getClusterPeer(peerName);
        	
        	try {
        		if (! peer.accepted())
            		throw new ResourceAllocationException("accept overruled");
            	
            	ChannelHandler entry = acquireClusterEntry(peer, socket);
	        	entry.start();
	        	
        	} catch (Exception e) {
        		peer.acceptFailed();
        		throw e;
        	}        	
        	
        	peer.acceptSuccess();
        }
        
        /**
         * A request ID is honoured only when the message carries the local broker ID; otherwise -1
         * forces a new entry. For example, local broker ID with request 42 tries to recover
         * connection 42. On a JMSException a nack echoing the request ID is written before
         * rethrowing.
         */
        private void handleClientConnection(CreateEntryMessage message) throws Exception {
        	try {
        		int brokerID = message.getBrokerID();
        		long requestID = ((brokerID == ClusterManager.LOCAL_BROKER_ID)? message.getRequestID(): -1);
        		ChannelHandler entry = acquireClientEntry(requestID, socket);
        		entry.start();
        		
        	} catch (JMSException jmse) {
        		sendFailure(message.getRequestID(), jmse);        			
        		throw jmse;
        	}
        }
       
        /**
         * The recovery reply carries the old request ID with the flag true. A new entry replies
         * with its own connection ID and false, so the client learns whether its ID survived.
         */
        private ChannelHandler acquireClientEntry(long requestID, SocketChannel socket) throws Exception {
        	ChannelHandler exchange;
        	
            // new client if requestID is -1
        	if (requestID == -1) { 
        		exchange = createClientEntry(socket);
                sendReply(exchange.getConnectionID(), false);
                return exchange;
            } else {
            	if (logger.isLoggable(JeusLevel.DEV)) {
            		logger.debug(" -- [Acceptor/acquireClientEntry] try to recover connectionID [" + requestID + "]");
            	}
            	
            	// find previous entry
            	exchange = Acceptor.this.server.findRemoteClientChannel(requestID);
            	
                // Recovery needs a remote entry that still exists for this ID and accepts a socket
                // swap; anything else falls through to a new entry.
                if (exchange != null && exchange.isSocketUpdatable()) { // restore connectionID
	            	if (logger.isLoggable(JeusLevel.DEV)) {
	            		logger.debug(" -- [Acceptor/acquireClientEntry] connectionID [" + requestID 
	                			+ "] is recovered by entry " + exchange);
	            	}
	            	// The old entry is cancelled with the server before its socket is replaced.
	            	Acceptor.this.server.cancelClientChannel(exchange);
                	exchange.updateSocketChannel(socket);
                	sendReply(requestID, true);
                	
                } else { // recreate connectionID
                	exchange = createClientEntry(socket);            	 
	            	if (logger.isLoggable(JeusLevel.DEV)) {
	            		logger.debug(" -- [Acceptor/acquireClientEntry] connectionID [" + requestID 
	                			+ "] is recreated by entry " + exchange);
	            	}            	
                	sendReply(exchange.getConnectionID(), false);                	
                }
            
                return exchange;
            }
        }
        
        /**
         * Looks up any existing link by the peer's broker ID, reuses it when its socket can be
         * swapped, and otherwise creates a new cluster entry.
         */
        private ChannelHandler acquireClusterEntry(ClusteredPeer peer, SocketChannel socket) throws Exception {          
            // Find established channel
            ChannelHandler exchange = Acceptor.this.server.findClusterChannel(peer.getBrokerID());          
            if (exchange != null && exchange.isSocketUpdatable()) { // accept the same connection
            	Acceptor.this.server.cancelClientChannel(exchange);
            	exchange.updateSocketChannel(socket);
            	
            	if (logger.isLoggable(JeusLevel.DEV)) {
            		logger.debug(" -- [Acceptor/acquireClusterEntry] peer [" + peer.getPeerName() 
                			+ "] is recovered by entry " + exchange);
            	}  
                sendReply(exchange.getConnectionID(), true);                 	
            } else { // re-create connection
            	exchange = createClusterEntry(socket, peer);         	  
            	if (logger.isLoggable(JeusLevel.DEV)) {
            		logger.debug(" -- [Acceptor/acquireClusterEntry] peer [" + peer.getPeerName() 
                			+ "] is recreated by entry " + exchange);
            	}  	
                sendReply(exchange.getConnectionID(), false);
            }          
            return exchange;
        }
        
        /**
         * The ack carries the local broker name and ID, the connection ID and whether an existing
         * entry was reused.
         */
        private void sendReply(long connectionID, boolean recovered) throws IOException {
        	AdminMessage reply = MessageUtil.createEstablishAckMessage(ClusterManager.LOCAL_BROKER_NAME, connectionID);
        	reply.setBrokerID(ClusterManager.LOCAL_BROKER_ID);
            reply.setBooleanFlag(recovered);
            writeMessage(reply);
        }
        
        /**
         * Unlike the ack, the nack sets no broker ID; it carries the exception to the remote side.
         */
        private void sendFailure(long connectionID, JMSException exception) throws IOException {
        	AdminMessage reply = MessageUtil.createEstablishNackMessage(ClusterManager.LOCAL_BROKER_NAME, connectionID);
            reply.setException(exception);
            writeMessage(reply);
        }
    }
}
