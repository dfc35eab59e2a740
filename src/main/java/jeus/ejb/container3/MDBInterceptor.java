/*
 * Wraps each message delivery to a message-driven bean. It takes the EJB context from the calling
 * server session and sets it on the invocation. It pushes that context on the container, runs
 * preInvoke's logging and resource-leak tracking, continues the chain, then runs postInvoke and
 * pops the context.
 */
package jeus.ejb.container3;

import jeus.ejb.baseimpl.EJBContextImpl;
import jeus.ejb.container.MDServerSessionImpl;
import jeus.ejb.interceptor.Interceptor;
import jeus.ejb.interceptor.Invocation;
import jeus.server.ResourceLeakManager;
import jeus.util.logging.JeusLogger;
import jeus.util.message.JeusMessage_EJB6;

public class MDBInterceptor implements Interceptor {
	protected final static JeusLogger logger = (JeusLogger)JeusLogger.getLogger("jeus.ejb");

	private MessageDrivenContainer container;
	
	public MDBInterceptor(MessageDrivenContainer container) {
		this.container = container;
	}

	public String getName() {
		return "MDB Interceptor";
	}

    public Object invoke(Invocation invocation) throws Exception {
		MDServerSessionImpl caller = (MDServerSessionImpl)invocation
				.getCaller();

		assert (caller != null);
		
		EJBContextImpl context = caller.getEjbContext();
		invocation.setEJBContext(context);
		
		container.pushExecutionContext(context);
		try {
			preInvoke();    
			invocation.invokeNext();
		} catch (Throwable th) {
			container.leaveUserLog(th);
		}
		// Since the catch takes everything, postInvoke and the pop run after failed deliveries
		// too, so each push stays paired with a pop.
		postInvoke();
        container.popExecutionContext();
        
        return null;
    }
	
	/**
	 * Performs any processing necessary before invoking an
	 * enterprise bean message method.
	 */
	public void preInvoke() {
		if (logger.isLoggable(JeusMessage_EJB6._4018_LEVEL))
			logger.logp(JeusMessage_EJB6._4018_LEVEL, "MessageDrivenContainer", "preInvoke", JeusMessage_EJB6._4018);//$NON-NLS-1$

		ResourceLeakManager.preInvoke(true);
	}

	/**
	 * Performs any processing necessary after invoking an
	 * enterprise bean method.
	 */
	public void postInvoke() {
		if (logger.isLoggable(JeusMessage_EJB6._4023_LEVEL))
			logger.logp(JeusMessage_EJB6._4023_LEVEL, "MessageDrivenContainer", "postInvoke", JeusMessage_EJB6._4023);//$NON-NLS-1$

		ResourceLeakManager.postInvoke();
	}
}
