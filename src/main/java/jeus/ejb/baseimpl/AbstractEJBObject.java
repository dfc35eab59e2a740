package jeus.ejb.baseimpl;

import java.rmi.NoSuchObjectException;
import java.rmi.RemoteException;

import javax.ejb.EJBObject;
import javax.transaction.Transaction;

import jeus.ejb.EJBLoggers;
import jeus.ejb.container.AbstractContainer;
import jeus.util.logging.JeusLogger;

/**
 * The base of the EJB objects of the EJB 2.x views that are generated as classes: the state every
 * such object has (removed, the transaction of its call, whether a call is in progress), and its
 * export as a remote object of its container.
 */
public abstract class AbstractEJBObject implements EJBObject {
	protected static final JeusLogger logger = EJBLoggers.getLogger("jeus.ejb.bean.object");
	protected static final Object[] empty_objects = {};

	protected transient boolean useJeusRmi = true;
	protected transient volatile boolean isRemoved;
	protected transient Object iiopObj;
	private transient AbstractContainer abstractContainer;
	private transient Object rmiStub;
	private transient Transaction transaction;
	private transient int invoking;

	public void _setContainer(AbstractContainer container) {
		this.abstractContainer = container;
	}

	/** A removed object serves no more calls. */
	protected void checkState() throws RemoteException {
		if (isRemoved)
			throw new NoSuchObjectException("The EJB object has been removed.");
	}

	public boolean isRemoved() {
		return isRemoved;
	}

	public Transaction getTransaction() {
		return transaction;
	}

	public void setTransaction(Transaction transaction) {
		this.transaction = transaction;
	}

	public synchronized void resetIsInvoking() {
		invoking = 0;
	}

	public synchronized boolean isInvoking() {
		return invoking > 0;
	}

	/** The stub of this object exported by the container's remote exporter. */
	public synchronized Object getRMIStub() throws RemoteException {
		if (rmiStub == null) {
			if (abstractContainer == null)
				throw new NoSuchObjectException("The EJB object belongs to no container.");
			rmiStub = abstractContainer.getRemoteExporter().export(this);
		}
		return rmiStub;
	}

	/** The object to hand to IIOP clients: its IIOP object if it has one, else itself. */
	public EJBObject getIIOPStub() {
		return iiopObj instanceof EJBObject ? (EJBObject) iiopObj : this;
	}

	public synchronized void unexport() {
		if (rmiStub != null && abstractContainer != null) {
			try {
				abstractContainer.getRemoteExporter().unexport(this, true);
			} catch (NoSuchObjectException ignored) {
			}
		}
		rmiStub = null;
	}
}
