/*
 * Delivers a timer callback to a stateless session bean. It borrows a session context from the
 * container, marks it TIMEOUT, pushes it as the execution context and attaches the bean and
 * context to the invocation before running the inner chain. It returns the "redeliver" flag that
 * an inner interceptor stores in the context. The finally block pops the context only if the push
 * happened and always returns the context to the container as READY.
 */
package jeus.ejb.container3;

import jeus.ejb.BeanState;
import jeus.ejb.baseimpl.SessionContextImpl;
import jeus.ejb.interceptor.Interceptor;
import jeus.ejb.interceptor.Invocation;

/**
 * SLSBTimerInterceptor handle timer callback especially for SLSB
 * 
 */
public class SLSBTimerInterceptor implements Interceptor {
	protected StatelessSessionContainer container;

	public SLSBTimerInterceptor(StatelessSessionContainer container) {
		this.container = container;
	}

	public String getName() {
		return "SLSBTimerInterceptor";
	}

	public Object invoke(Invocation invocation) throws Exception {
		SessionContextImpl sessionCtx = null;
		boolean isContextPushed = false;
		try {
			sessionCtx = container.getSessionContext(null);
			Object beanInstance = sessionCtx.getBean(); // create bean instance

			sessionCtx.setStatus(BeanState.TIMEOUT);

			container.pushExecutionContext(sessionCtx);
			// Set only after a successful push, so a failure in getSessionContext, getBean or the
			// push itself never pops someone else's context.
			isContextPushed = true;

			// set bean instance to invocation
			invocation.setInstance(beanInstance);

			// set sessionBeanContext to invocation
			invocation.setEJBContext(sessionCtx);

			invocation.invokeNext(); // invoke inner interception chain and
			// business method

			Boolean redeliver = (Boolean) invocation.getContext("redeliver");
			assert (redeliver != null);
			return redeliver;
		} finally {
			if (isContextPushed) {
				container.popExecutionContext();
			}

			// Null only if getSessionContext failed; otherwise the context goes back to the
			// container even when the timeout method threw.
			if (sessionCtx != null) {
				sessionCtx.setStatus(BeanState.READY);
				container.putSessionContext(sessionCtx);
			}
		}
	}
}
