package jeus.ejb.container3;

import java.rmi.RemoteException;

import jeus.ejb.BeanState;
import jeus.ejb.baseimpl.EJBIfObject;
import jeus.ejb.baseimpl.EJBIfObjectType;
import jeus.ejb.baseimpl.SessionContextImpl;
import jeus.ejb.interceptor.Interceptor;
import jeus.ejb.interceptor.Invocation;
import jeus.ejb.interceptor.InvocationType;

/**
 * The first interceptor of a session bean's business calls: gets the instance the call runs on
 * (from the pool, the session or the singleton), runs the call in the container's execution
 * context, gives the instance back, and maps the system exceptions of the call to what the view
 * the call came through throws.
 */
public abstract class SessionContextInterceptor implements Interceptor {
	protected final SessionContainer container;

	protected SessionContextInterceptor(SessionContainer container) {
		this.container = container;
	}

	public String getName() {
		return "Session Context Interceptor";
	}

	/** The instance for the call. */
	protected abstract SessionContextImpl acquire(Invocation invocation) throws Exception;

	/** Gives the instance back after the call. */
	protected abstract void release(SessionContextImpl context, Invocation invocation);

	public Object invoke(Invocation invocation) throws Exception {
		if (invocation.isDeactive())
			throw new javax.ejb.NoSuchEJBException("The client object of " + container.getEJBId() + " is no longer active.");
		SessionContextImpl context = acquire(invocation);
		invocation.setEJBContext(context);
		invocation.setInstance(context.getBean());
		Object caller = invocation.getCaller();
		if (caller instanceof EJBIfObject) {
			EJBIfObjectType type = ((EJBIfObject) caller)._getIfObjectType();
			if (type == EJBIfObjectType.BUSINESSOBJECT)
				context.setInvokedBusinessInterface(invocation.getInvokedInterface());
			else if (type == EJBIfObjectType.EJBOBJECTHANDLER || type == EJBIfObjectType.EJBLOCALOBJECTHANDLER)
				context.setEJBObject((EJBIfObject) caller);
		}
		container.pushExecutionContext(context);
		BeanState old = context.getStatus();
		if (invocation.getType() == InvocationType.BUSINESS_METHOD)
			context.setStatus(BeanState.READY);
		try {
			return invocation.invokeNext();
		} catch (Exception e) {
			throw map(invocation, e);
		} finally {
			context.setStatus(old == BeanState.NOT_READY ? BeanState.READY : old);
			container.popExecutionContext();
			release(context, invocation);
		}
	}

	private Exception map(Invocation invocation, Exception e) {
		if (e instanceof RuntimeException || e instanceof RemoteException) {
			if (container.getBeanInfo().getModuleInfo().isAppException(e.getClass(), true))
				return e;
			return ExceptionMapper.mapSystemException(invocation, e);
		}
		return e;
	}
}
