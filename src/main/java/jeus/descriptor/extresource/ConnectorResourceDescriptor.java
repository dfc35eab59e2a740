/*
 * Collects what belongs to one resource adapter module: the application and module names, the
 * connector connection-pool bindings and the worker pool metadata. The descriptor is filled
 * through setters and addConnectorConnectionPool. validate checks only that the module name is
 * present.
 */
package jeus.descriptor.extresource;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import jeus.connector.metadata.WorkerPoolMetadata;
import jeus.descriptor.DomainDescriptorException;
import jeus.xml.binding.jeusDD.ConnectorConnectionPoolType;

/**
 * The resources of a deployed resource adapter: its connection pools and its worker pool. The
 * adapter is named by its application and its module within the application.
 */
public class ConnectorResourceDescriptor implements Serializable {
	private String applicationName;
	private String resourceAdapterModuleName;
	/**
	 * The list starts empty, and getConnectorConnectionPools returns this same list rather than a
	 * copy, so changes made through it change the descriptor.
	 */
	private List<ConnectorConnectionPoolType> connectorConnectionPools = new ArrayList<ConnectorConnectionPoolType>();
	/**
	 * This field may stay null, because validate does not require a worker pool.
	 */
	private WorkerPoolMetadata workerPoolMetadata;

	public String getApplicationName() {
		return applicationName;
	}

	public void setApplicationName(String applicationName) {
		this.applicationName = applicationName;
	}

	public String getResourceAdapterModuleName() {
		return resourceAdapterModuleName;
	}

	public void setResourceAdapterModuleName(String resourceAdapterModuleName) {
		this.resourceAdapterModuleName = resourceAdapterModuleName;
	}

	public List<ConnectorConnectionPoolType> getConnectorConnectionPools() {
		return connectorConnectionPools;
	}

	public void addConnectorConnectionPool(ConnectorConnectionPoolType pool) {
		connectorConnectionPools.add(pool);
	}

	public WorkerPoolMetadata getWorkerPoolMetadata() {
		return workerPoolMetadata;
	}

	public void setWorkerPoolMetadata(WorkerPoolMetadata workerPoolMetadata) {
		this.workerPoolMetadata = workerPoolMetadata;
	}

	/**
	 * The adapter must be named.
	 */
	public void validate() throws DomainDescriptorException {
		// The module name is rejected when it is null or empty. The application name is not
		// checked, so it may be null.
		if (resourceAdapterModuleName == null || resourceAdapterModuleName.length() == 0)
			throw new DomainDescriptorException("A connector resource names no resource adapter module");
	}
}
