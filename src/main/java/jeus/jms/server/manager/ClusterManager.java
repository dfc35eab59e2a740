/*
 * Holds static cluster state for the whole process: the local broker name and ID, the channel used
 * for clustering, peers keyed by broker name, and queue and topic cluster policies keyed by name.
 * JMSConfig.init sets LOCAL_BROKER_NAME; initClusteredBroker then finds the local peer among the
 * configured peers and sets LOCAL_BROKER_ID, and start starts every other peer. initClusterConfig
 * must run before the policy lookups, and initClusteredBroker before getClusteringAddress, or they
 * fail on a null reference.
 */
package jeus.jms.server.manager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import javax.jms.JMSException;

import jeus.jms.common.JMSBrokerAddress;
import jeus.jms.common.logger.JMSLogger;
import jeus.jms.server.comm.ClusteredPeer;
import jeus.jms.server.comm.JMSServerManager;
import jeus.jms.server.comm.ServerChannel;
import jeus.util.logging.JeusLogger;
import jeus.xml.binding.jeusDD.JmsServerClusterType;
import jeus.xml.binding.jeusDD.JmsServerInfoType;
import jeus.xml.binding.jeusDD.QueueClusterType;
import jeus.xml.binding.jeusDD.TopicClusterType;

public class ClusterManager {
	public static String LOCAL_BROKER_NAME;
	public static short LOCAL_BROKER_ID;
	
	private static ServerChannel server;
	private static ClusteredPeer local;
	
	private static HashMap clusteres;
	private static HashMap queueConfigs;
	private static HashMap topicConfigs;
	
	private static JeusLogger logger = JMSLogger.getLogger(ClusterManager.class);
	
	public static void start() {
		// Does nothing when no clustered broker has been initialized.
		if (clusteres == null) return;
		
		Iterator it = clusteres.values().iterator();
		while (it.hasNext()) {
			ClusteredPeer peer = (ClusteredPeer)it.next();
			// Skips the local broker, matched by LOCAL_BROKER_ID, so only remote peers are
			// started.
			if (peer.getBrokerID() == LOCAL_BROKER_ID) continue;
			peer.start();
		}
	}
	
	public static void initClusteredBroker(JmsServerClusterType cluster) throws JMSException {
		// Replaces any earlier peer map, so a repeated call starts from an empty set.
		clusteres = new HashMap(3);
		JMSServerManager broker = JMSServerManager.getBroker();
		// Uses the named cluster service channel when one is configured, otherwise the broker's
		// first channel.
		server = (cluster.isSetClusterService()) ? broker.getServerChannel(cluster.getClusterService()) : broker.getFirstChannel();
		
		List list = cluster.getJmsServerInfo();
		Iterator it = list.iterator();
		while (it.hasNext()) {
			JmsServerInfoType peerType = (JmsServerInfoType)it.next();
			short brokerID = peerType.getBrokerId();
			String clusterName = peerType.getBrokerName();
			int port = peerType.getJmsPort();
			String address = peerType.getIpAddress();
			int weight = peerType.getWeight();
			int interval = peerType.getConnectionInterval();
			ClusteredPeer peer = new ClusteredPeer(server, brokerID, clusterName, address, port, interval, weight);
			logger.debug(" ---- [JMSServerChannel/initCluster] " + peer);
			// A repeated broker name throws and aborts initialization.
			addClusterPeer(clusterName, peer);
		}
		
		// If no configured peer has the local broker name, initialization fails and
		// LOCAL_BROKER_ID keeps its earlier value.
		local = findClusterPeer(LOCAL_BROKER_NAME);
		if (local == null) throw new JMSException("local cluster information is missing");
		LOCAL_BROKER_ID = local.getBrokerID();
	}
	
	public static void initClusterConfig(List queue, List topic) {
		queueConfigs = new HashMap(3);
		topicConfigs = new HashMap(3);
		
		Iterator it = queue.iterator();
		while (it.hasNext()) {
			QueueClusterType qconf = (QueueClusterType)it.next();
			// A repeated cluster name quietly replaces the earlier entry, unlike a repeated peer
			// name.
			queueConfigs.put(qconf.getQueueClusterName(), qconf);
		}
		
		Iterator it2 = topic.iterator();
		while (it2.hasNext()) {
			TopicClusterType tconf = (TopicClusterType)it2.next();
			topicConfigs.put(tconf.getTopicClusterName(), tconf);
		}
	}
	
	public synchronized static void addClusterPeer(String name, ClusteredPeer peer) throws JMSException {
		if (clusteres.containsKey(name)) throw new JMSException("invalid cluster configuration");
		clusteres.put(name, peer);
	}
	
	public synchronized static void removeClusterPeer(String name) {
		clusteres.remove(name);
	}
	
	public synchronized static ClusteredPeer findClusterPeer(String peerName) {
		// Returns null both for an unknown name and before initClusteredBroker has built the map.
		return clusteres == null ? null : (ClusteredPeer)clusteres.get(peerName);
	}

	public static ClusteredPeer getClusterPeer(String peerName) throws JMSException {
		ClusteredPeer peer = findClusterPeer(peerName);
		if (peer == null) 
			throw new JMSException(new StringBuffer().append("invalid peer name [").append(peerName).append("]").toString());
		return peer;
	}
	
	public static QueueClusterType getQueueClusterPeers(String qconfName) throws JMSException {
		QueueClusterType queueType = (QueueClusterType)queueConfigs.get(qconfName);
		if (queueType == null) 
			throw new JMSException(new StringBuffer().append("invalid queue cluster policy [").append(qconfName).append("]").toString());
		return queueType;
	}
	
	public static TopicClusterType getTopicClusterPeers(String tconfName) throws JMSException {
		TopicClusterType topicType = (TopicClusterType)topicConfigs.get(tconfName);
		if (topicType == null) 
			throw new JMSException(new StringBuffer().append("invalid topic cluster policy [").append(tconfName).append("]").toString());
		return topicType;
	}
	
	public static int getLocalWeight() {
		// Defaults to weight 1 when no local peer is known.
		return local == null ? 1 : local.getWeight();
	}

	public static JMSBrokerAddress getClusteringAddress() {
		return server.getBrokerAddress();
	}
	
	public static ArrayList getClusterPeers() {
		// Returns a new list, so callers may change it without touching the peer map.
		if (clusteres == null) return new ArrayList();
		else return new ArrayList(clusteres.values());
	}

}
