/*
 * Delivers a JMS message to a message-driven bean instance under the container's rules. A message
 * is dropped when the container is suspended or when authorization on the container's onMessage
 * resource fails. Otherwise onMessage switches to the run-as principal and names the execution
 * context after the container's environment root. It then runs the bean's own onMessage between
 * preInvoke and postInvoke on a business-method request. Any throwable from the bean is stored on
 * the request for postInvoke instead of being thrown, so the listener returns normally.
 */
package jeus.ejb.bean.objectbase;

import java.security.Principal;

import javax.jms.Message;
import javax.jms.MessageListener;

import jeus.ejb.bean.RemoteRequest;
import jeus.ejb.bean.context.MessageDrivenContextImpl;
import jeus.ejb.container.Container;
import jeus.ejb.container.MessageDrivenContainer;
import jeus.ejb.util.EJBLogger;
import jeus.security.JSMException;
import jeus.security.JeusSecurityManager;
import jeus.security.acl.Resource;
import jeus.util.ExecutionContext;

public class EJBMessageDrivenObjectImpl implements MessageListener {
	private MessageDrivenContextImpl ejbContext;
	private MessageListener ejbBean;
	private Container container;
	
	public EJBMessageDrivenObjectImpl(MessageDrivenContextImpl ejbCon, Container con) {
		ejbContext = ejbCon;
		ejbBean = (MessageListener) ejbContext.ejbBean;
		container = con;
	}

	public void onMessage(Message msg) {
		RemoteRequest request;
		Principal prevPrincipal = null;

		if(container.suspended == true) return;
		Resource rsc = ((MessageDrivenContainer)container).onMessageRsc();
		// A null resource skips authorization; a refused check is only logged at debug level, so
		// the message is dropped without an error.
		if(rsc != null && JeusSecurityManager.authorize(rsc) == false) {
			EJBLogger.log(3039, EJBLogger.DEBUG);
			return;
		}
		try{
			prevPrincipal = container.setRunAsPrincipal();
		} catch (JSMException se) {
			EJBLogger.log(3040, EJBLogger.DEBUG);
			return;
		}
		ExecutionContext.getExecutionContext().setName(container.envRoot);
		request = new RemoteRequest();
		request.ejbContext = ejbContext;
		request.methodType = RemoteRequest.BUSINESS;
		try {
			((MessageDrivenContainer)container).preInvoke(request, ejbContext);
			ejbBean.onMessage(msg);
		} catch(Throwable t) {
			request.exception = t;
		} finally {
			container.postInvoke(request);
		}
		// Restored only after postInvoke; without a run-as name, prevPrincipal stays null and
		// nothing is restored.
		if (prevPrincipal != null) {
			try {
				JeusSecurityManager.setPrincipal(prevPrincipal);
			} catch (JSMException se) {
				EJBLogger.log(3563, EJBLogger.DEBUG);
			}
		}
	}
}
