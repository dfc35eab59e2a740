package jeus.transaction.logging;

import java.io.Serializable;

import javax.transaction.xa.XAResource;

/*
 *  Opens a connection to a resource manager and provides its XAResource.
 */

public interface XAResourceFactory extends Serializable {
	/**
	 * Must be called before getXAResource; closeConnection releases it.
	 */
	public void openConnection() throws Exception;
	public XAResource getXAResource();
	public void closeConnection();
}
