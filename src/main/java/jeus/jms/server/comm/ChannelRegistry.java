/*
 * HashMap-backed registry for client and cluster channels. Remote and local clients share one map
 * keyed by connection ID, and peers sit in a second map keyed by broker ID. Most map access is
 * synchronized on the instance; the get and findRemote methods take the lock through the find
 * calls they delegate to. shutdown() shuts down every registered channel and then empties both
 * maps.
 */
package jeus.jms.server.comm;

import java.util.HashMap;
import java.util.Map;

import javax.jms.InvalidDestinationException;

import jeus.jms.common.MessageExchange;
import jeus.jms.common.comm.ChannelHandler;

/**
 * Channel registry
 *
 */
public class ChannelRegistry implements ChannelRegistable {

    /**
     * Connection ID as Long mapped to MessageExchange, covering local and remote clients.
     */
    private Map clients;
    /**
     * Broker ID as Short mapped to the cluster ChannelHandler.
     */
    private Map peers;

    public ChannelRegistry() {
        clients = new HashMap();
        peers = new HashMap();
    }

    /* (non-Javadoc)
     * @see jeus.jms.server.comm.ChannelRegistable#registerClientChannel(jeus.jms.common.MessageExchange)
     */
    public synchronized boolean registerClientChannel(MessageExchange ex) {
        // Returns true only when the ID was free. A duplicate ID replaces the earlier entry and
        // returns false.
        return (clients.put(new Long(ex.getConnectionID()), ex) == null);
    }

    /* (non-Javadoc)
     * @see jeus.jms.server.comm.ChannelRegistable#unregisterClientChannel(jeus.jms.common.MessageExchange)
     */
    public synchronized boolean unregisterClientChannel(MessageExchange ex) {
        // Removes whatever is stored under ex's connection ID, even if that is a different object.
        return (clients.remove(new Long(ex.getConnectionID())) != null);
    }
    
    /* (non-Javadoc)
     * @see jeus.jms.server.comm.ChannelRegistable#registerRemoteClientChannel(jeus.jms.common.comm.ChannelHandler)
     */
    public synchronized boolean registerRemoteClientChannel(ChannelHandler ex) {
    	// Remote handlers are stored in the same client map, so a remote and a local client cannot
    	// share a connection ID.
    	return registerClientChannel(ex);
    }

    /* (non-Javadoc)
     * @see jeus.jms.server.comm.ChannelRegistable#unregisterRemoteClientChannel(jeus.jms.common.comm.ChannelHandler)
     */
    public synchronized boolean unregisterRemoteClientChannel(ChannelHandler ex) { 
    	return unregisterClientChannel(ex);
    }

    /* (non-Javadoc)
     * @see jeus.jms.server.comm.ChannelRegistable#registerClusterChannel(short, jeus.jms.common.comm.ChannelHandler)
     */
    public synchronized boolean registerClusterChannel(short brokerID, ChannelHandler ex) {
    	return (peers.put(new Short(brokerID), ex) == null);
    }

    /* (non-Javadoc)
     * @see jeus.jms.server.comm.ChannelRegistable#unregisterClusterChannel(short, jeus.jms.common.comm.ChannelHandler)
     */
    public synchronized boolean unregisterClusterChannel(short brokerID, ChannelHandler ex) {
    	// Removal goes by broker ID alone; the handler argument is not compared.
    	return (peers.remove(new Short(brokerID)) != null);
    }

    /* (non-Javadoc)
     * @see jeus.jms.server.comm.ChannelRegistable#getClientChannel(long)
     */
    public MessageExchange getClientChannel(long connectionID) 
    				throws InvalidDestinationException {
    	// The lock is taken inside findClientChannel; this method adds only the null-to-exception
    	// rule.
    	MessageExchange exchange = findClientChannel(connectionID);
        if (exchange == null) {
            throw new InvalidDestinationException(
            		"invalid destination id [" + connectionID + "]");
        } 
        return exchange;
    }

    public ChannelHandler getClusterChannel(short brokerID)
			throws InvalidDestinationException {
    	ChannelHandler exchange = findClusterChannel(brokerID);
        if (exchange == null) {
            throw new InvalidDestinationException(
            		"invalid broker id [" + brokerID + "]");
        } 
        return exchange;
	}
    
    /* (non-Javadoc)
     * @see jeus.jms.server.comm.ChannelRegistable#findClientChannel(long)
     */
    public synchronized MessageExchange findClientChannel(long connectionID) {
        return (MessageExchange)clients.get(new Long(connectionID));
    }
    
    /* (non-Javadoc)
     * @see jeus.jms.server.comm.ChannelRegistable#findRemoteClientChannel(long)
     */
    public ChannelHandler findRemoteClientChannel(long connectionID) {
    	// A local (non-remote) exchange under this ID yields null, which makes Acceptor create a
    	// new entry instead of recovering.
    	MessageExchange exchange = findClientChannel(connectionID);
        if (exchange != null && exchange.isRemote()) {
        	return (ChannelHandler)exchange;
        } else {
            return null;
        } 
    }

    /* (non-Javadoc)
     * @see jeus.jms.server.comm.ChannelRegistable#findClusterChannel(short)
     */
	public synchronized ChannelHandler findClusterChannel(short brokerID) {
		return (ChannelHandler)peers.get(new Short(brokerID));
	}
	
    public synchronized int getClientSize() {
        return clients.size();
    }

    public synchronized int getPeerSize() {
        return peers.size();
    }
    
    /* (non-Javadoc)
     * @see jeus.jms.server.comm.ChannelRegistable#shutdown()
     */
    public synchronized void shutdown() {
    	// Runs under the registry lock, clients first and then peers.
    	shutdownClients();
    	shutdownPeers();
    }
    
    private void shutdownClients() {
        // Values are copied to an array before each shutdown call, so map changes made during
        // those calls do not affect the loop; the map is cleared afterwards.
        MessageExchange[] clients = 
        	(MessageExchange[])this.clients.values().toArray(new MessageExchange[0]);

        for(int i=0; i < clients.length; i++) {
        	MessageExchange messageExchange = clients[i];
        	messageExchange.shutdown();
        }
        this.clients.clear();
    }
    
    private void shutdownPeers() {  
    	MessageExchange[] peers = 
        	(MessageExchange[])this.peers.values().toArray(new MessageExchange[0]);

        for(int i=0; i < peers.length; i++) {
            MessageExchange messageExchange = peers[i];
            messageExchange.shutdown();
        }
        this.peers.clear();
    }
    
	public synchronized String getClientList() {
		return clients.toString();
	}
	
	public synchronized String getCLusterList() {
		return peers.toString();
	}

    /**
     * Returns a snapshot array, so callers iterate without holding the lock.
     */
    public synchronized Object[] getClientChannels() {
        return clients.values().toArray();
    }
}
