package jeus.ejb.baseimpl;

import java.rmi.NoSuchObjectException;
import java.rmi.RemoteException;

import javax.ejb.EJBHome;
import javax.security.jacc.EJBMethodPermission;

import jeus.ejb.EJBLoggers;
import jeus.ejb.container.AbstractContainer;
import jeus.util.logging.JeusLogger;

/**
 * The base of the EJB homes of the EJB 2.x views that are generated as classes: the check that
 * the home's container serves calls, and the export of the home as a remote object.
 */
public abstract class AbstractEJBHome implements EJBHome {
	protected static final JeusLogger logger = EJBLoggers.getLogger("jeus.ejb.bean.home");
	protected static final Object[] null_objects = {};

	protected transient boolean useJeusRmi = true;
	private transient AbstractContainer abstractContainer;
	private transient Object rmiStub;
	protected transient Object iiopObj;

	public void _setContainer(AbstractContainer container) {
		this.abstractContainer = container;
	}

	/** A home whose application does not run serves no calls. */
	protected void checkState() throws RemoteException {
		if (abstractContainer == null)
			throw new NoSuchObjectException("The EJB home belongs to no container.");
		if (abstractContainer.isEJBApplicationNotRunning() && !abstractContainer.isEJBApplicationRetiring())
			throw new NoSuchObjectException("The application of " + abstractContainer.getEJBId() + " is not running.");
	}

	public synchronized Object getRMIStub() throws RemoteException {
		if (rmiStub == null) {
			if (abstractContainer == null)
				throw new NoSuchObjectException("The EJB home belongs to no container.");
			rmiStub = abstractContainer.getRemoteExporter().export(this);
		}
		return rmiStub;
	}

	public EJBHome getIIOPStub() {
		return iiopObj instanceof EJBHome ? (EJBHome) iiopObj : this;
	}

	public abstract EJBMethodPermission getGetEJBMetaDataRsc();

	public abstract EJBMethodPermission getGetHomeHandleRsc();
}
