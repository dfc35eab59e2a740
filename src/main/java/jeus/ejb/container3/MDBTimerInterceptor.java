package jeus.ejb.container3;

import jeus.ejb.BeanState;
import jeus.ejb.baseimpl.MessageDrivenContextImpl;
import jeus.ejb.container.MDServerSessionImpl;
import jeus.ejb.interceptor.Interceptor;
import jeus.ejb.interceptor.Invocation;

public class MDBTimerInterceptor implements Interceptor {
	protected MessageDrivenContainer container;
	
	public MDBTimerInterceptor(MessageDrivenContainer container) {
		this.container = container;
	}
	
	public String getName() {
		return "MDBTimerInterceptor";
	}
	
	/**
	 * The server session goes back to the pool only if the timeout call completes normally, after
	 * the context is popped and the status reset to READY. Otherwise the finally block pops the
	 * context only if it was pushed, and resets the status to READY whenever a context was obtained.
	 */
	public Object invoke(Invocation invocation) throws Exception {
		MDServerSessionImpl serverSession;
		MessageDrivenContextImpl context = null;
		boolean isContextPushed = false;
		try {
			serverSession = (MDServerSessionImpl)container.ejbMDBeanPool.getServerSession();
			
			context = serverSession.getEjbContext();
			// The context is bound to this pooled session before the bean is taken from it and
			// marked TIMEOUT.
			context.setServerSession(serverSession);
			
			Object bean = context.getBean();
			context.setStatus(BeanState.TIMEOUT);
			container.pushExecutionContext(context);
			isContextPushed = true;
			
			invocation.setInstance(bean);
			invocation.setEJBContext(context);
			invocation.invokeNext();
			
			container.popExecutionContext();
			isContextPushed = false;
			context.setStatus(BeanState.READY);
			context = null;
			container.ejbMDBeanPool.putObject(serverSession);
			return null;
		} finally {
			if(isContextPushed) container.popExecutionContext();
			if(context != null) context.setStatus(BeanState.READY);
		}
	}
}
