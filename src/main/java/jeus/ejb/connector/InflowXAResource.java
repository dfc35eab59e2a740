package jeus.ejb.connector;

import javax.transaction.xa.XAResource;

import jeus.transaction.logging.AbstractXAResourceFactory;

/**
 * The XAResource a resource adapter gives with a message delivery, enlisted in the transaction
 * the container begins for the delivery. The factory, when set, lets recovery make the resource
 * again after a failure.
 */
public class InflowXAResource extends InflowMessageResource {
	private AbstractXAResourceFactory xaResourceFactory;

	public InflowXAResource(XAResource res) {
		super(res);
	}

	public void setXAResourceFactory(AbstractXAResourceFactory factory) {
		this.xaResourceFactory = factory;
	}

	public AbstractXAResourceFactory getXAResourceFactory() {
		return xaResourceFactory;
	}
}
