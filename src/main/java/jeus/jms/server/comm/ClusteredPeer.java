/*
 * Tracks one remote broker of the cluster: its address, weight and broker ID, a Connector run
 * through a SerialExecutor for outbound links, and a PeerStatusHandler that records connect and
 * accept state. Acceptor drives the accept side with accepted(), then acceptSuccess() or
 * acceptFailed(). When a link is established, each registered subscription gets a new cluster
 * consumer on it. When the link closes, the subscriptions are told and the connector is scheduled
 * again. Equality and hashing use the peer name only.
 */
package jeus.jms.server.comm;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import javax.jms.JMSException;

import jeus.jms.common.logger.JMSLogger;
import jeus.jms.common.util.BoundedInteger;
import jeus.jms.common.util.SerialExecutor;
import jeus.jms.server.JMSClusterConsumer;
import jeus.jms.server.JMSClusterEntry;
import jeus.jms.server.manager.SubscriptionManager;
import jeus.jms.server.manager.ThreadPoolManager;
import jeus.util.logging.JeusLogger;

public class ClusteredPeer {
    
    private ServerChannel server;
    /**
     * Supplies the consumer IDs handed out in established().
     */
    private BoundedInteger consumerSeq;
    /**
     * Synchronized so subscriptions can be added while the link callbacks copy the set.
     */
    private Set subscriptions;
    
    private final short brokerID;
    private String peerName;
    private String address;
    private int port;
    private int weight; 
	private Connector connector;
    /**
     * Connector runs for this peer are submitted here, so they execute one after another on the
     * shared pool.
     */
    private SerialExecutor executor;
    /**
     * Connect and accept state for this peer; reset whenever the link closes or the peer shuts
     * down.
     */
    private PeerStatusHandler handler = new PeerStatusHandler();
    
    private static volatile int instanceIDS = 0;
	private int instanceID = nextInstanceID();

	/**
	 * Synchronized so concurrent constructions get distinct logger IDs.
	 */
	private static synchronized int nextInstanceID() {
		return instanceIDS++;
	}
	private JeusLogger logger = JMSLogger.getLogger(ClusteredPeer.class, instanceID);
	    
    public ClusteredPeer(ServerChannel server, 
    					 short brokerID, String name, 
    					 String address, int port, 
    					 long interval, int weight) {
        this.server = server;
        this.brokerID = brokerID;
        this.peerName = name;
        this.address = address;
        this.port = port;
        this.weight = weight;
        
        // Builds the connector, executor, subscription set and consumer sequence; start() must
        // follow before any outbound attempt is made.
        initialize(interval);
    }
    
    private void initialize(long interval) {
    	connector = new Connector(server, interval, this);     
        executor = new SerialExecutor(ThreadPoolManager.getThreadPool());
        subscriptions = Collections.synchronizedSet(new HashSet());
        consumerSeq = BoundedInteger.getIncrementor();
    }
    
    public String getPeerName() {
    	return peerName;
    }
    
    public short getBrokerID() {
    	return brokerID;
    }
    
    public String getAddress() {
    	return address;
    }
    
    public int getPort() {
    	return port;
    }
    
    public int getWeight() {
    	return weight;
    }
    
    public JeusLogger getLogger() {
    	return logger;
    }
    
    public void addClusteredSubscription(SubscriptionManager subscription) {
    	logger.debug(" ---- [ClusteredPeer/addClusteredSubscription] " + subscription);
    	this.subscriptions.add(subscription);
    }
    
    public void start() {
        executor.executeForced(connector);
    }
    
    /**
     * Iterates over a copy of the subscriptions. Each one gets the next consumer ID, so three
     * subscriptions take three consecutive IDs. A JMSException for one subscription is printed and
     * the rest still proceed.
     */
    public void established(JMSClusterEntry entry) {
    	logger.debug(" -- [ClusteredPeer/established] " + this);
    	Iterator it = new ArrayList(subscriptions).iterator(); 	
    	while (it.hasNext()) {
    		SubscriptionManager subscription = (SubscriptionManager)it.next();
    		int consumerID = consumerSeq.getNextValue();
    		try {
    			JMSClusterConsumer consumer = new JMSClusterConsumer(subscription, entry, consumerID);
        		consumer.activate();
        		entry.registerConsumer(consumerID, consumer);
    		} catch (JMSException e) {
				e.printStackTrace();
			}	
    	}
    }
    
    /**
     * Resets the state, tells every subscription its consumer closed, then queues the connector
     * again to re-establish the link.
     */
    public void channelClosed() {
    	handler.reset();
    	Iterator it = new ArrayList(subscriptions).iterator(); 
    	
    	while (it.hasNext()) {
    		SubscriptionManager subscription = (SubscriptionManager)it.next();
    		subscription.consumerClosed();
    	}
    	
    	executor.executeForced(connector);
    	logger.debug(" -- [ClusteredPeer/closed] " + this);
    }
    
    /**
     * Like channelClosed but shuts the subscriptions down and does not queue the connector, so no
     * reconnect follows.
     */
    public void shutdown() {
    	handler.reset();
    	Iterator it = new ArrayList(subscriptions).iterator(); 
    	
    	while (it.hasNext()) {
    		SubscriptionManager subscription = (SubscriptionManager)it.next();
    		subscription.shutdown();
    	}
    	logger.debug(" -- [ClusteredPeer/shutdown] " + this);
    }
    
    
    boolean connected() {
    	logger.debug(" -- [ClusteredPeer/connected] " + this);
    	return handler.connected(brokerID, PeerStatus.CONNECTED);
    }
    
    /**
     * First step of an inbound link; Acceptor refuses the socket with "accept overruled" when this
     * returns false.
     */
    boolean accepted() {
    	logger.debug(" -- [ClusteredPeer/accepted] " + this);
    	return handler.accepted(brokerID, PeerStatus.ACCEPTED);
    }
    
    boolean connectSuccess() {
    	logger.debug(" -- [ClusteredPeer/connectSuccess] " + this);
    	return handler.connectSuccess(brokerID, PeerStatus.ESTABLISHED);
    }
    
    boolean acceptSuccess() {
    	logger.debug( " -- [ClusteredPeer/acceptSuccess] " + this);
    	return handler.acceptSuccess(brokerID, PeerStatus.ESTABLISHED);       
    }
    
    boolean connectFailed() {
    	logger.debug(" -- [ClusteredPeer/connectFailed] " + peerName);
    	return handler.connectFailed();
    }
    
    boolean acceptFailed() {
    	logger.debug(" -- [ClusteredPeer/acceptFailed] " + peerName);
    	return handler.acceptFailed();
    }
    
    boolean isEstablished() {
        return handler.isStatus(PeerStatus.ESTABLISHED);
    }
    
    /**
     * Consistent with equals: both use only the peer name, so two peers with different broker IDs
     * but the same name are equal.
     */
    public int hashCode() {
        return peerName.hashCode();
    }
    
    public boolean equals(Object obj) {
        if (!(obj instanceof ClusteredPeer)) {
            return false;
        }
        ClusteredPeer another = (ClusteredPeer)obj;
        return (peerName.equals(another.peerName));
    }
    
    /**
     * Produces [brokerID:name:port], for example [2:peerA:9741].
     */
    public String toString() {
        StringBuffer buf = new StringBuffer();
        buf.append('[').append(brokerID).append(':').append(peerName).append(':').append(port).append(']');
        return buf.toString();
    }
}
