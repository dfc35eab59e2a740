package jeus.descriptor;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import jeus.descriptor.bind.JNDIServerDescriptorJB;
import jeus.descriptor.bind.SchedulerDescriptorJB;
import jeus.descriptor.bind.TransactionManagerDescriptorJB;
import jeus.descriptor.jeusserver.JNDIServerDescriptor;
import jeus.descriptor.jeusserver.SchedulerDescriptor;
import jeus.descriptor.jeusserver.TransactionManagerDescriptor;
import jeus.util.JeusException;
import jeus.xml.binding.jeusDD.ClusterType;
import jeus.xml.binding.jeusDD.EjbEngineType;
import jeus.xml.binding.jeusDD.JmsServerType;
import jeus.xml.binding.jeusDD.ListenerType;
import jeus.xml.binding.jeusDD.ListenersType;
import jeus.xml.binding.jeusDD.ServerType;
import jeus.xml.binding.jeusDD.SessionClusterType;
import jeus.xml.binding.jeusDD.SessionRouterConfigType;
import jeus.xml.binding.jeusDD.SystemThreadPoolType;

/**
 * The configuration of one server of a domain (a server element of domain.xml), with the
 * descriptors of its services and the cluster it belongs to.
 */
public class JEUSServerDescriptor implements Serializable {
	private final JEUSDomainDescriptor domainDescriptor;
	private final ServerType serverType;
	private final JNDIServerDescriptor jndiServerDescriptor;
	private final TransactionManagerDescriptor transactionManagerDescriptor;
	private final SchedulerDescriptor schedulerDescriptor;

	private ClusterType clusterType;
	private SessionRouterConfigType domainWideSessionShareConfigType;
	private boolean usingSessionCluster;
	private final Map<String, SessionClusterType> sessionClusterTypes = new HashMap<String, SessionClusterType>();

	/**
	 * Builds the descriptors of the naming server, the transaction manager and the scheduler;
	 * their defaults are stored into serverType.
	 */
	public JEUSServerDescriptor(JEUSDomainDescriptor domainDescriptor, ServerType serverType) throws DomainDescriptorException {
		this.domainDescriptor = domainDescriptor;
		this.serverType = serverType;
		this.jndiServerDescriptor = JNDIServerDescriptorJB.getJNDIServerDescriptor(serverType);
		this.transactionManagerDescriptor = TransactionManagerDescriptorJB.getTransactionManagerDescriptor(serverType);
		this.schedulerDescriptor = serverType.getScheduler() == null ? null
				: SchedulerDescriptorJB.getSchedulerDescriptor(serverType.getScheduler());
	}

	public JEUSDomainDescriptor getDomainDescriptor() {
		return domainDescriptor;
	}

	public ServerType getServerType() {
		return serverType;
	}

	public String getServerName() {
		return serverType.getName();
	}

	/**
	 * The listen-address of the server's base listener, or null when it has none.
	 */
	public String getSpecifiedListenAddress() {
		ListenersType listeners = serverType.getListeners();
		if (listeners == null)
			return null;
		for (ListenerType listener : listeners.getListener()) {
			if (listener.getName() != null && listener.getName().equals(listeners.getBase()))
				return listener.isSetListenAddress() ? listener.getListenAddress() : null;
		}
		return null;
	}

	/**
	 * The specified listen address, or the wildcard address 0.0.0.0.
	 */
	public String getListenAddress() {
		String address = getSpecifiedListenAddress();
		return address == null ? "0.0.0.0" : address;
	}

	public EjbEngineType getEjbEngineDescriptor() {
		return serverType.getEjbEngine();
	}

	public JmsServerType getJmsEngineDescriptor() {
		return serverType.getJmsEngine();
	}

	public JNDIServerDescriptor getJNDIServerDescriptor() {
		return jndiServerDescriptor;
	}

	public TransactionManagerDescriptor getTransactionManagerDescriptor() {
		return transactionManagerDescriptor;
	}

	public SchedulerDescriptor getSchedulerDescriptor() {
		return schedulerDescriptor;
	}

	public SystemThreadPoolType getSystemThreadPoolType() {
		return serverType.getSystemThreadPool();
	}

	/**
	 * True when the system thread pool has a configured maximum, from which the threads reserved
	 * by the services are taken.
	 */
	public boolean hasSystemThreadPoolMaxConstraint() {
		SystemThreadPoolType pool = serverType.getSystemThreadPool();
		return pool != null && pool.isSetMax();
	}

	/**
	 * The threads that the services sharing the system thread pool reserve in it.
	 */
	public int getSumOfReservedThreadNum() {
		int sum = 0;
		if (jndiServerDescriptor.getThreadPoolingDescriptor() != null && jndiServerDescriptor.getThreadPoolingDescriptor().isShared())
			sum += jndiServerDescriptor.getThreadPoolingDescriptor().getReservedThreadNum();
		if (transactionManagerDescriptor.getThreadPoolingDescriptor() != null && transactionManagerDescriptor.getThreadPoolingDescriptor().isShared())
			sum += transactionManagerDescriptor.getThreadPoolingDescriptor().getReservedThreadNum();
		if (schedulerDescriptor != null && schedulerDescriptor.getThreadPoolingDescriptor() != null
				&& schedulerDescriptor.getThreadPoolingDescriptor().isShared())
			sum += schedulerDescriptor.getThreadPoolingDescriptor().getReservedThreadNum();
		return sum;
	}

	public boolean isClustered() {
		return clusterType != null;
	}

	public ClusterType getClusterType() {
		return clusterType;
	}

	public void setClusterType(ClusterType clusterType) {
		this.clusterType = clusterType;
	}

	public SessionRouterConfigType getDomainWideSessionShareConfigType() {
		return domainWideSessionShareConfigType;
	}

	public void setDomainWideSessionShareConfigType(SessionRouterConfigType domainWideSessionShareConfigType) {
		this.domainWideSessionShareConfigType = domainWideSessionShareConfigType;
	}

	public boolean isUsingSessionCluster() {
		return usingSessionCluster;
	}

	public void setUsingSessionCluster(boolean usingSessionCluster) {
		this.usingSessionCluster = usingSessionCluster;
	}

	/**
	 * The session cluster of the given name that this server belongs to, or null.
	 */
	public SessionClusterType getSessionClusterType(String clusterName) {
		return sessionClusterTypes.get(clusterName);
	}

	public void setSessionClusterType(String clusterName, SessionClusterType sessionClusterType) {
		sessionClusterTypes.put(clusterName, sessionClusterType);
	}

	/**
	 * The server needs a name; the descriptors of its services must be valid.
	 */
	public void validate() throws DomainDescriptorException {
		if (getServerName() == null || getServerName().length() == 0)
			throw new DomainDescriptorException("A server of the domain has no name");
		jndiServerDescriptor.validate();
		try {
			transactionManagerDescriptor.validate();
		} catch (JeusException e) {
			throw new DomainDescriptorException(e.getMessage());
		}
		if (schedulerDescriptor != null)
			schedulerDescriptor.validate(getServerName());
	}
}
