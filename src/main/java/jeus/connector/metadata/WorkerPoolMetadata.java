package jeus.connector.metadata;

import javax.xml.bind.JAXBException;

import jeus.descriptor.JEUSConfigurationRoot;
import jeus.xml.binding.ObjectFactoryHelper;
import jeus.xml.binding.jeusDD.JcaWorkerPoolType;
import jeus.xml.binding.jeusDD.ObjectFactory;

/**
 * This class provides metadata for a workerpool.
 */
public class WorkerPoolMetadata {
	private JcaWorkerPoolType	workerPoolType;

	/**
	 * A null argument is replaced by a new worker pool type filled with the domain descriptor's
	 * default values. Afterwards workerPoolType is never null, so the getters need no null check.
	 */
	public WorkerPoolMetadata(JcaWorkerPoolType workerPoolMetadata) throws JAXBException {
		if (workerPoolMetadata == null) {
			ObjectFactory objFactory = ObjectFactoryHelper.getJeusDDObjectFactory();
			workerPoolMetadata = objFactory.createJcaWorkerPoolType();
			JEUSConfigurationRoot.getInstance().getDomainDescriptor().fillWorkerPoolTypeWithDefaultValues(workerPoolMetadata);
		}
		
		workerPoolType = workerPoolMetadata;
	}
	/**
     * Returns the min size.
     * 
     * @return the min size
     */
	public int getMinSize() {
		int ret_val;
		// An explicitly set value takes precedence over the type's default. Every getter below
		// follows the same rule.
		if (workerPoolType.isSetMin())
			ret_val = workerPoolType.getMin();
		else
			ret_val = workerPoolType.getDefaultMin();
		return ret_val;
	}
	/**
     * Returns the max size.
     * 
     * @return the max size
     */
	public int getMaxSize() {
		int ret_val;
		if (workerPoolType.isSetMax())
			ret_val = workerPoolType.getMax();
		else
			ret_val = workerPoolType.getDefaultMax();
		return ret_val;
	}
	/**
     * Returns the keepAliveTime.
     * 
     * @return the keepAliveTime
     */
	public long getKeepAliveTime() {
		long ret_val;
		if (workerPoolType.isSetKeepAliveTime())
			ret_val = workerPoolType.getKeepAliveTime();
		else
			ret_val = workerPoolType.getDefaultKeepAliveTime();
		return ret_val;
	}
	/**
     * Returns the shutdownTimeout.
     * 
     * @return the shutdownTimeout
     */
	public long getShutdownTimeout() {
		long ret_val;
		if (workerPoolType.isSetShutdownTimeout())
			ret_val = workerPoolType.getShutdownTimeout();
		else
			ret_val = workerPoolType.getDefaultShutdownTimeout();
		return ret_val;
		
	}
	/**
     * Returns the queue size.
     * 
     * @return the queue size
     */
	public int getQueueSize() {
		int ret_val;
		if (workerPoolType.isSetQueueSize())
			ret_val = workerPoolType.getQueueSize();
		else
			ret_val = workerPoolType.getDefaultQueueSize();
		return ret_val;
	}
}
