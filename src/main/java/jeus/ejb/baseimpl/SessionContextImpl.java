/*
 * Holds the per-instance state of an EJB 3 session bean and answers SessionContext calls from it.
 * The container sets the session, client objects, transactions and usage flags through the
 * setters, and canBePassivated reads that state to decide whether a stateful instance may leave
 * memory. getEJBObject, getEJBLocalObject and getBusinessObject first pass checkOperationsAllowed
 * for the current state. They then ask the SessionContainer for the view's handler and its client
 * proxy, and any failure becomes IllegalStateException.
 */
package jeus.ejb.baseimpl;

import java.util.HashMap;
import java.util.Map;

import javax.ejb.EJBLocalObject;
import javax.ejb.EJBObject;
import javax.ejb.SessionContext;
import javax.transaction.Transaction;
import javax.xml.rpc.handler.MessageContext;

import jeus.ejb.BeanState;
import jeus.ejb.container3.SessionContainer;

/**
 * The context of a session bean instance of the EJB 3 engine: its session, its client objects,
 * the business interface of the current call, the bean-managed transaction a stateful instance
 * keeps between calls and its extended persistence contexts.
 */
public class SessionContextImpl extends EJBContextImpl implements SessionContext {
	private static final long serialVersionUID = 1L;

	/**
	 * Fixed from the container at construction; it decides the stateful-only rules in
	 * checkOperationsAllowed and canBePassivated.
	 */
	private final boolean stateful;
	private String sessionID;
	private transient EJBIfObject businessObject;
	private transient EJBIfObject ejbObject;
	private transient EJBIfObject ejbLocalObject;
	private transient Transaction previousTx;
	private transient Transaction beanTx;
	private transient volatile boolean toBeRemoved;
	private transient volatile boolean inUse;
	private transient volatile Transaction associatedTx;
	private transient Class invokedBusinessInterface;
	/**
	 * Starts at construction time and is refreshed on every setInUse call, both when a call starts
	 * and when it ends.
	 */
	private transient long lastAccessTime = System.currentTimeMillis();
	private transient Map<Object, Object> extendedEntityManagers;

	public SessionContextImpl(SessionContainer container) {
		super(container);
		this.stateful = container.isStateful();
	}

	public SessionContainer getSessionContainer() {
		return (SessionContainer) container;
	}

	public boolean isStateful() {
		return stateful;
	}

	public String getSessionID() {
		return sessionID;
	}

	public void setSessionID(String sessionID) {
		this.sessionID = sessionID;
	}

	public void setBusinessObject(EJBIfObject object) {
		this.businessObject = object;
	}

	public EJBIfObject getBusinessObjectHandler() {
		return businessObject;
	}

	/** The client object of the EJB 2.x view the call came through (remote or local). */
	public void setEJBObject(EJBIfObject object) {
		// Only a local EJB object handler goes to ejbLocalObject; null and any other type land in
		// ejbObject, so passing null clears just the remote one.
		if (object != null && object._getIfObjectType() == EJBIfObjectType.EJBLOCALOBJECTHANDLER)
			this.ejbLocalObject = object;
		else
			this.ejbObject = object;
	}

	public Transaction getPreviousTx() {
		return previousTx;
	}

	public void setPreviousTx(Transaction tx) {
		this.previousTx = tx;
	}

	/** The bean-managed transaction a stateful instance left open at the end of a call. */
	public Transaction getBeanTx() {
		return beanTx;
	}

	public void setBeanTx(Transaction tx) {
		this.beanTx = tx;
	}

	/** The container-managed transaction the stateful instance takes part in, if any. */
	public Transaction getAssociatedTx() {
		return associatedTx;
	}

	public void setAssociatedTx(Transaction tx) {
		this.associatedTx = tx;
	}

	public boolean isToBeRemoved() {
		return toBeRemoved;
	}

	public void setToBeRemoved(boolean toBeRemoved) {
		this.toBeRemoved = toBeRemoved;
	}

	public boolean isInUse() {
		return inUse;
	}

	public void setInUse(boolean inUse) {
		this.inUse = inUse;
		this.lastAccessTime = System.currentTimeMillis();
	}

	public long getLastAccessTime() {
		return lastAccessTime;
	}

	public void setInvokedBusinessInterface(Class intf) {
		this.invokedBusinessInterface = intf;
	}

	/** A stateful instance is passivated only between calls and outside transactions. */
	public boolean canBePassivated() {
		// Example: a stateful instance between calls, with no transaction and no extended entity
		// managers, gives true. An open bean-managed transaction or a non-empty manager map keeps
		// it in memory. A map never created counts as empty.
		return stateful && !inUse && associatedTx == null && beanTx == null
				&& (extendedEntityManagers == null || extendedEntityManagers.isEmpty());
	}

	/**
	 * Created on first use under the instance lock, so concurrent first callers share one map.
	 */
	public synchronized Map<Object, Object> getExtendedEntityManagers() {
		if (extendedEntityManagers == null)
			extendedEntityManagers = new HashMap<Object, Object>();
		return extendedEntityManagers;
	}

	// javax.ejb.SessionContext

	public EJBLocalObject getEJBLocalObject() throws IllegalStateException {
		// The operation check comes before the try, so its IllegalStateException reaches the
		// caller unwrapped.
		checkOperationsAllowed(1001);
		SessionContainer c = getSessionContainer();
		if (c.getEjbLocalObjectInterface() == null)
			throw new IllegalStateException("The bean " + ejbName + " has no local component interface.");
		try {
			return (EJBLocalObject) c.getEJBObjectHandler(this, false).getClientProxy(false);
		} catch (Exception e) {
			throw new IllegalStateException(e.toString(), e);
		}
	}

	public EJBObject getEJBObject() throws IllegalStateException {
		checkOperationsAllowed(1002);
		SessionContainer c = getSessionContainer();
		if (c.getEjbObjectInerface() == null)
			throw new IllegalStateException("The bean " + ejbName + " has no remote component interface.");
		try {
			return (EJBObject) c.getEJBObjectHandler(this, true).getClientProxy(true);
		} catch (Exception e) {
			throw new IllegalStateException(e.toString(), e);
		}
	}

	public MessageContext getMessageContext() throws IllegalStateException {
		throw new IllegalStateException("The bean " + ejbName + " is not called as a JAX-RPC endpoint.");
	}

	public <T> T getBusinessObject(Class<T> businessInterface) throws IllegalStateException {
		checkOperationsAllowed(1010);
		try {
			// An IllegalArgumentException keeps its own message; any other failure is described by
			// its toString.
			return (T) getSessionContainer().getBusinessObjectHandler(this).getClientProxy(businessInterface);
		} catch (IllegalArgumentException e) {
			throw new IllegalStateException(e.getMessage(), e);
		} catch (Exception e) {
			throw new IllegalStateException(e.toString(), e);
		}
	}

	public Class getInvokedBusinessInterface() throws IllegalStateException {
		// Set per call through setInvokedBusinessInterface; the null case is reported as a call
		// without a business interface.
		if (invokedBusinessInterface == null)
			throw new IllegalStateException("The current call did not come through a business interface.");
		return invokedBusinessInterface;
	}

	public boolean wasCancelCalled() throws IllegalStateException {
		return false;
	}

	/**
	 * The operations the instance may do in its state. In life-cycle callbacks and timeouts the
	 * caller-related operations are limited as the EJB specification says.
	 */
	public void checkOperationsAllowed(int opnum) throws IllegalStateException {
		boolean bmt = container.isBeanManagedTx();
		// Each case returns when the operation is allowed. A break leads to the exception at the
		// end, and a state not listed allows nothing.
		switch (state) {
		case DEP_INJECTION:
			if (opnum == 1009 || opnum == 1012)
				return;
			break;
		case POST_CONSTRUCT:
		case PRE_DESTROY:
		case PRE_PASSIVATE:
		case POST_ACTIVATE:
			// In life-cycle callbacks, 1001 (getEJBLocalObject), 1002 (getEJBObject) and 1010
			// (getBusinessObject) pass, together with 1008, 1009 and 1012; any number not listed
			// is refused.
			switch (opnum) {
			case 1001:
			case 1002:
			case 1008:
			case 1009:
			case 1010:
			case 1012:
				return;
			case 1003:
			case 1004:
				// Example: a stateless, non-singleton bean in POST_CONSTRUCT asking for 1003 fails
				// both tests, breaks out and gets the exception; a stateful or singleton bean
				// passes.
				if (stateful || getSessionContainer().getBeanInfo() != null && ((jeus.ejb.metadata.SessionBeanInfo) getSessionContainer().getBeanInfo()).isSingleton())
					return;
				break;
			case 1005:
			case 1100:
				if (bmt)
					return;
				break;
			case 1200:
				if (!stateful)
					return;
				break;
			}
			break;
		case READY:
		case TIMEOUT:
			// In a business call or timeout every number passes except three groups. 1005/1100
			// fail without bean-managed transactions, 1006/1007 fail with them, and 1200 fails on
			// a stateful bean.
			switch (opnum) {
			case 1005:
			case 1100:
				if (bmt)
					return;
				break;
			case 1006:
			case 1007:
				if (!bmt)
					return;
				break;
			case 1200:
				if (!stateful)
					return;
				break;
			default:
				return;
			}
			break;
		default:
			break;
		}
		throw new IllegalStateException(getCheckOperationsAllowedErrorMessage() + " (operation " + opnum + ")");
	}

	public String toString() {
		return "SessionContextImpl:ejbName=" + ejbName + ",session=" + sessionID + ",state=" + state;
	}
}
