package jeus.jndi.jns.local;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.locks.ReentrantLock;

import javax.naming.Binding;
import javax.naming.Context;
import javax.naming.NamingException;

import jeus.ejb.container.ClusterableUnicastRef;
import jeus.ejb.container.LiveRefWrapper;
import jeus.jndi.Action;
import jeus.jndi.ClusteringMessageListener;
import jeus.jndi.jns.common.Message;
import jeus.transaction.TMInfo;
import jeus.util.logging.JeusLogger;
import jeus.util.message.JeusMessageBundles;
import jeus.util.message.JeusMessage_JNDI;
import jeus.server.work.ManagedThreadPool;
import jeus.server.work.ManagedThreadPoolFactory;
import jeus.server.work.Work;

import sun.rmi.transport.LiveRef;

/**
 * The JNDIClientClusterManager is an singleton instance 
 * that manages cluster members of EJBHome and EJBObject registered at a JNDIClient.
 * Receives broadcast message sent from a JNDIServer to a JNDIClient 
 * to make it preserve the connection with a JNDIServer.
 * If nobody has registered the cluster environment to a JNDIClient, 
 * messages such as connecting to another server will not reach Listeners.<br>
 * For some mechanisms on clustering for EJBs on the client side,
 * please refer to <code>ClusterableUnicastRef</code>.
 *
 * @see jeus.ejb.container.ClusterableUnicastRef
 */
public class JNDIClientClusterManager {
	private static JNDIClientClusterManager instance;

	/** It maps <ClusterID, Mapping between a list of cluster members and ServerAddress>. */
	private ConcurrentMap<String, Map<String, String>> clusterMemberHostMap 
	            = new ConcurrentHashMap<String, Map<String, String>>();
	
	/** It maps <ClusterID, MessageListener Map>. */
	private ConcurrentMap<String, Map<String, ClusteringMessageListener>> listenerMap
	            = new ConcurrentHashMap<String, Map<String, ClusteringMessageListener>>();
	
	/** Serializes switching to another server after a server failure. */
	private ReentrantLock connectLock = new ReentrantLock();
	
	private static final JeusLogger logger = (JeusLogger)JeusLogger.getLogger("jeus.jndi.cluster.client");

	private JNDIClientClusterManager() {
		
	}

	/**
	 * Returns the instance, creating it on first use.
	 * @return an instance of JNDIClientClusterManager.
	 */
	public static synchronized JNDIClientClusterManager getInstance() {
		if(instance == null) {
			instance = new JNDIClientClusterManager();
		}
		
		return instance;
	}
	
	public ConcurrentMap<String, Map<String, String>> getClusterMemberHostMap() {
		return clusterMemberHostMap;
	}
	
	
	/**
	 * Stores information on the cluster member. 
	 * If a cluster member is added/deleted afterwards, 
	 * {@link ClusteringMessageListener Listeners} can be notified and take some actions. 
	 * And connects to the given Server and initializes its connection.
	 * @param clusterName a cluster name with which a cluster can be identified
	 * @param ejbId It uniquely identifies an EJB
	 * @param serverName a name of a Server which can be accessed first
	 * @param serverAddress the address of that Server
	 */
	public void registerClusterListener(int domainId, String clusterName, 
			String ejbId, String serverName, String serverAddress) {
//		Listener accept updates on comprising servers in a cluster.
		ClusteringMessageListener listener = new UpdateLiveRefListener(domainId, clusterName, ejbId);
		//Check if there exists a listener for the EJB in a cluster manager.
		String clusterId = ClusterableUnicastRef.getClusterId(domainId, clusterName);
		Map<String, ClusteringMessageListener> ejbListenerMap
		            = listenerMap.get(clusterId);
		//Set to the existing map when another thread registered the cluster first.
		Map<String, ClusteringMessageListener> oldEjbListenerMap = null;
		if(ejbListenerMap == null) {
			ejbListenerMap = new ConcurrentHashMap<String, ClusteringMessageListener>();
			oldEjbListenerMap = listenerMap.putIfAbsent(clusterId, ejbListenerMap);
			if(oldEjbListenerMap != null) {
//				Another thread has already registered the map for this cluster.
				ejbListenerMap = oldEjbListenerMap;
//				The listener of this thread still needs its own connection.
				oldEjbListenerMap = null;
			}
		}
//		Check if it contains pre-registered ClusteringMessageListener. 
		ClusteringMessageListener oldListener = ejbListenerMap.get(ejbId);
		if(oldListener != null) {
//			The existing listener is kept and used.
			return;
		}
//		Store the listener in the cluster manager for reference upon required.
		ejbListenerMap.put(ejbId, listener);
		if(oldEjbListenerMap == null) {
//			Connects to the Server and configures the Listener afterwards.
			try {
				Hashtable env = new Hashtable();
				env.put(Context.PROVIDER_URL, serverAddress);
		//		Informs the server that it is a cluster client instead of a general client.
				env.put("cluster", true);
		//		Configures Server information for future usage.
				env.put("clusterId", clusterId);
				env.put("serverName", serverName);

				JNDIClient jndiClient = null;
				jndiClient = JNDIClientFactory.getJNDIClient(env);
				Map<String, String> clusterMembers = jndiClient.registerClusterListener();
				logger.log(JeusMessage_JNDI._3001_LEVEL, JeusMessage_JNDI._3001, clusterMembers);
				clusterMemberHostMap.put(clusterId, clusterMembers);
				listener.setServer(jndiClient);
				listener.setServerName(serverName);
				ManagedThreadPool threadPool = ManagedThreadPoolFactory.createManagedThreadPool("REQUEST-EJB");
				threadPool.execute(new RequestEJBTask(listener, null));
			} catch(NamingException e) {
				ejbListenerMap.remove(ejbId, listener);
				e.printStackTrace();
			} catch(Throwable e) {
				throw e;
			}
		} 
	}

	/**
	 * Checks if a listener is registered for an EJB in a cluster.
	 * @param clusterName a cluster name an EJB belongs to
	 * @param ejbId It uniquely identifies an EJB
	 * @return true if a listener is registered for the EJB, otherwise false
	 */
	public boolean checkListenerLeak(String clusterName, String ejbId, int domainId) {
		ClusteringMessageListener listener = getOldListener(clusterName, ejbId, domainId);
		return listener != null;
	}
	
	
	/**
	 * Looks up the registered listener for an EJB in a cluster.
	 * @param clusterName a cluster name an EJB belongs to
	 * @param ejbId It uniquely identifies an EJB
	 * @return the registered listener for the EJB, or null if there is none.
	 */
	public ClusteringMessageListener getOldListener(String clusterName, String ejbId, int domainId) {
		String clusterId = ClusterableUnicastRef.getClusterId(domainId, clusterName);
		return getOldListener(clusterId, ejbId);
	}
	/**
	 * Looks up the registered listener for an EJB in a cluster.
	 * @param clusterId the id of the cluster an EJB belongs to
	 * @param ejbId It uniquely identifies an EJB
	 * @return the registered listener for the EJB, or null if there is none.
	 */
	public ClusteringMessageListener getOldListener(String clusterId, String ejbId) {
		Map<String, ClusteringMessageListener> ejbListenerMap
		            = listenerMap.get(clusterId);
		if(ejbListenerMap == null) {
			return null;
		}

		return ejbListenerMap.get(ejbId);
	}
	
	/**
	 * Deletes the registered listener for an EJB in a cluster.
	 * @param clusterName a cluster name an EJB belongs to
	 * @param ejbId It uniquely identifies an EJB
	 */
	public void deleteOldListener(String clusterName, String ejbId, int domainId) {
		String clusterId = ClusterableUnicastRef.getClusterId(domainId, clusterName);
//		Check if it contains pre-registered ClusteringMessageListener. 
		Map<String, ClusteringMessageListener> ejbListenerMap
	            = listenerMap.get(clusterId);
		if(ejbListenerMap == null) {
			return;
		}
		ejbListenerMap.remove(ejbId);
	}

	/**
	 * Broadcasts a delivered message to all of Listeners.
	 * @param clusterId the id of the cluster to receive a message
	 * @param action an action to process
	 * @param serverName a sender server name
	 * @param serverHost the address of the sender server
	 */
	public void processMessage(String clusterId, Action action, 
			String serverName, String serverHost) {
		Map<String, ClusteringMessageListener> ejbListenerMap
		            = listenerMap.get(clusterId);
		if(action == Action.ADD) {
			Map<String, String> oldClusterMemberHostMap
			            = clusterMemberHostMap.get(clusterId);
			if(oldClusterMemberHostMap != null) {
				oldClusterMemberHostMap.put(serverName, serverHost);
			}
			if(ejbListenerMap == null) {
				return;
			}
			ManagedThreadPool threadPool = ManagedThreadPoolFactory.createManagedThreadPool("REQUEST-EJB");
			for(Map.Entry<String, ClusteringMessageListener> entry : ejbListenerMap.entrySet()) {
				ClusteringMessageListener listener = entry.getValue();
				threadPool.execute(new RequestEJBTask(listener, serverName));
			}
		} else if(action == Action.REMOVE) {
			Map<String, String> oldClusterMemberHostMap
			        = clusterMemberHostMap.get(clusterId);
			if(oldClusterMemberHostMap != null) {
				oldClusterMemberHostMap.remove(serverName);
			}
			if(ejbListenerMap == null) {
				return;
			}
			for(Map.Entry<String, ClusteringMessageListener> entry : ejbListenerMap.entrySet()) {
				String ejbId = entry.getKey();
				ClusteringMessageListener listener = entry.getValue();
				try {
					listener.processMessage(Action.REMOVE, serverName, null);
				} catch(IOException e) {
					e.printStackTrace();
				}
			}
		} else {
			logger.log("Unknown message");
		}
	}
	
	public String changeServer(String clusterId, String ejbId, String failedServer) {
		ClusteringMessageListener oldListener = getOldListener(clusterId, ejbId);
		if(oldListener != null) {
			String oldServerName = oldListener.getServerName();
			if(!oldServerName.equals(failedServer)) {
				return oldServerName;
			}
		}
		return changeServer(clusterId, failedServer);
	}

	
	/**
	 * Connects to another cluster member in case of a disconnection with the server.
	 * @param clusterId the id of the cluster the failed server belongs to
	 * @param failedServer the name of the failed server
	 * @return the name of the newly connected server, or null if none could be connected
	 */
	public String changeServer(String clusterId, String failedServer) {
		String serverName = null;
		connectLock.lock();
		try {
			Map<String, String> serverHostMap 
			            = clusterMemberHostMap.get(clusterId);
			//Do not reuse a failed path at failover.
			if(serverHostMap != null) {
				serverHostMap.remove(failedServer);
			} else {
//				There is no known cluster member to connect to.
				return null;
			}
			JNDIClient jndiClient = null;
			for(Map.Entry<String, String> entry : serverHostMap.entrySet()) {
				serverName = entry.getKey();
				String serverAddress = entry.getValue();
				try {
					Hashtable env = new Hashtable();
					env.put(Context.PROVIDER_URL, serverAddress);
//					Informs the server that it is a cluster client instead of a general client.
					env.put("cluster", true);
//					Configures Server information for future usage.
					env.put("clusterId", clusterId);
					env.put("serverName", serverName);
					jndiClient = JNDIClientFactory.getJNDIClient(env);
					Map<String, String> clusterMembers = jndiClient.registerClusterListener();
					clusterMemberHostMap.put(clusterId, clusterMembers);
					break;
				} catch(NamingException e) {
					jndiClient = null;
					e.printStackTrace();
				}
			}

			if(jndiClient == null || serverName == null) {
				logger.log(JeusMessage_JNDI._3005_LEVEL, JeusMessage_JNDI._3005);
				return null;
			}
		//		Points every registered ClusteringMessageListener of the cluster at the new server
		//		and requests the LiveRefs again.
			Map<String, ClusteringMessageListener> ejbListenerMap
			    = listenerMap.get(clusterId);
			if(ejbListenerMap == null) {
				logger.log(JeusMessage_JNDI._3006_LEVEL, JeusMessage_JNDI._3006);
				return null;
			}
			for(Map.Entry<String, ClusteringMessageListener> entry : ejbListenerMap.entrySet()) {
				ClusteringMessageListener clusteringMessageListener = entry.getValue();
				clusteringMessageListener.setServer(jndiClient);
				clusteringMessageListener.setServerName(serverName);
//				Reacquires the liveRef for EJBs lost at a failed machine on a separate thread.
				ManagedThreadPool threadPool = ManagedThreadPoolFactory.createManagedThreadPool("REQUEST-EJB");
				threadPool.execute(new RequestEJBTask(clusteringMessageListener, null));
			}
			logger.log(JeusMessage_JNDI._3007_LEVEL, JeusMessage_JNDI._3007, failedServer, serverName);
			return serverName;
		} finally {
			connectLock.unlock();
		}
	}
	
	/**
	 * Receives broadcast message sent from a JNDIServer to a JNDIClient 
	 * to make it preserve the connection with a JNDIServer.
	 */
	public class UpdateLiveRefListener implements ClusteringMessageListener {
		private final int domainId;
		private final String clusterName;
		private final String ejbId;

		private JNDIClient jndiClient;
		
//		Name of the server currently connected to.
		private volatile String serverName;
		
		/**
		 * Constructor.
		 * @param clusterName a cluster name to listen to
		 * @param ejbId an EJB name to register
		 */
		public UpdateLiveRefListener(int domainId, String clusterName, String ejbId) {
			this.domainId = domainId;
			this.clusterName = clusterName;
			this.ejbId = ejbId;
		}
		

		/** {@inheritDoc} */
		public void setServer(JNDIClient jndiClient) {
			this.jndiClient = jndiClient;
		}
		
		/** {@inheritDoc} */
		public void setServerName(String serverName) {
			this.serverName = serverName;
		}
		
		/** {@inheritDoc} */
		public String getServerName() {
			return serverName;
		}

		/** {@inheritDoc} */
		public String getClusterId() {
			return ClusterableUnicastRef.getClusterId(domainId, clusterName);
		}

		/** {@inheritDoc} */
		public boolean filterMessage(String ejbId) {
			return ejbId.equals(this.ejbId);
		}
		
		public void sendMessage(String serverName) throws IOException {
			Message message = new Message(502, null);
			message.put(0, this.ejbId);
			
//			Requests the LiveRefs of the EJB from the connected server.
			try {
				List<Binding> bindings = jndiClient.requestLiveRef(ejbId);
				logger.log(JeusMessage_JNDI._3002_LEVEL, JeusMessage_JNDI._3002, bindings, jndiClient);
				processMessage(Action.ADD, serverName, bindings);
			} catch(NamingException e) {
				e.printStackTrace();
				throw new IOException(e);
			}
			
		}

		/** {@inheritDoc} */
		public void processMessage(Action action, String serverName, List<Binding> bindings) throws IOException {
			//Notify an error when EJB stubs do not exist.
			String clusterId = ClusterableUnicastRef.getClusterId(domainId, clusterName);
			ClusterableUnicastRef clusterableUnicastRef 
					= ClusterableUnicastRef.getClusterableUnicastRef(clusterId, ejbId);
			if(clusterableUnicastRef == null) {
				throw new IOException(JeusMessageBundles.getMessage(JeusMessage_JNDI._3004, new Object[]{action, ejbId}));
			}
			if(action == Action.REMOVE) {
//				Removes the server that is gone.
				logger.log(JeusMessage_JNDI._3008_LEVEL, JeusMessage_JNDI._3008,  serverName);
				clusterableUnicastRef.removeServer(serverName);
				//Change the server if the connected server has gone.
				if(this.serverName.equals(serverName)) {
					JNDIClientClusterManager.this.changeServer(getClusterId(), serverName);
				}
				return;
			}
//			Applies only the bindings of the given server, or all of them when no server is given.
			for(Binding binding : bindings) {
				String bindingServerName = binding.getName();
				if(serverName == null || serverName.equals(bindingServerName)) {
			//			Reads LiveRef in byte[] format.
					LiveRefWrapper liveRefWrapper = (LiveRefWrapper)binding.getObject();
					byte[] liveRefBytes = liveRefWrapper.getLiveRefBytes();
					LiveRef liveRef = null;
					TMInfo tminfo = liveRefWrapper.getTmInfo();
					if(liveRefBytes != null) {
						ByteArrayInputStream bis = new ByteArrayInputStream(liveRefBytes);
						try {
							ObjectInputStream ois = new ObjectInputStream(bis);
							liveRef = LiveRef.read(ois, false);
						} catch (IOException e) {
							e.printStackTrace();
						} catch (ClassNotFoundException e) {
							e.printStackTrace();
						}
					}

					switch(action) {
					case ADD:
							clusterableUnicastRef.updateTuple(bindingServerName, tminfo, liveRef);
							break;
						}
				}
			}
		}

		/** {@inheritDoc} */
		public String toString() {
			return super.toString() + "_" + domainId + ", " + ejbId 
						+ ", " + jndiClient;
		}
	}

	/**
	 * Requests the EJB LiveRefs through the given listener on a pooled thread.
	 */
	private class RequestEJBTask implements Work {
		private final String serverName;
		private final ClusteringMessageListener listener;

		public RequestEJBTask(ClusteringMessageListener listener, String serverName) {
			this.listener = listener;
			this.serverName = serverName;
		}
		/** {@inheritDoc} */
		public String getName() {
			return null;
		}

		/** {@inheritDoc} */
		public void release() {
		}

		/** {@inheritDoc} */
		public void run() {
			try {
				listener.sendMessage(serverName);
			} catch(IOException e) {
				e.printStackTrace();
			}
		}
	}
}
