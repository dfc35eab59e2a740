/*
 * Sends a SOAP request to a stateless session bean that acts as its service endpoint. invoke first
 * finds exactly one operation, by SOAPAction or else by the QNames of the body elements. It then
 * logs in the claimed HTTP user and checks that the container is not suspended. Next it pushes the
 * container context and runs preInvoke, security setup, the method permission check and run-as
 * setup, and only then hands the call to the parent provider. The bean instance reaches the parent
 * through the message property that makeNewServiceObject reads. Any exception in that span is
 * stored on the RemoteRequest, so postInvoke, cleanup, the pop, the thread return and the logout
 * all run before it is thrown again as an AxisFault.
 */
package jeus.webservices.ext.providers;

import org.apache.axis.AxisFault;
import org.apache.axis.Handler;
import org.apache.axis.MessageContext;
import org.apache.axis.description.OperationDesc;
import org.apache.axis.handlers.soap.SOAPService;
import org.apache.axis.transport.http.HTTPConstants;
import org.apache.axis.utils.ClassUtils;

import java.lang.reflect.Method;
import java.rmi.NoSuchObjectException;
import java.rmi.RemoteException;
import java.util.Iterator;

import javax.ejb.EnterpriseBean;
import javax.security.jacc.EJBMethodPermission;
import javax.transaction.TransactionRequiredException;
import javax.transaction.TransactionRolledbackException;
import javax.xml.namespace.QName;
import javax.xml.soap.SOAPBody;
import javax.xml.soap.SOAPElement;
import javax.xml.soap.SOAPException;
import javax.xml.soap.SOAPMessage;

import jeus.ejb.bean.RemoteRequest;
import jeus.ejb.container.StatelessSessionContainer;
import jeus.security.base.ServiceException;
import jeus.security.base.Subject;
import jeus.security.container.ejb.EJBSecurity;
import jeus.security.spi.LoginService;
import jeus.servlet.engine.HttpServletRequestImpl;
import jeus.util.ExecutionContextStack;
import jeus.util.JeusRuntimeException;
import jeus.webservices.server.EjbEndpointTie;
import jeus.xml.binding.ejbHelper.BeanPair;

public class JeusEjbProvider extends JeusRpcProvider {
	/**
	 * Service option that names the endpoint interface class loaded by getServiceClass.
	 */
	public static final String OPTION_INTERFACENAME = "seiInterfaceName"; 
	/**
	 * This provider called only for invoking ejb bean
	 */
	protected Object makeNewServiceObject(MessageContext msgContext, String clsName) throws Exception {
		// Returns the bean instance that invoke stores under this key just before it calls the
		// parent provider. It is null when the key has not been set.
		return msgContext.getProperty("jeus.ejb.endpoint.target.object");
	}
	
	/**
     * Generic helper to get a String value from an option, looked up on the
     * service first and then on this provider.
     */
    protected String getStrOption(String optionName, Handler service) {
        // A value set on the service wins. The provider's own option is used only when the service
        // is null or lacks the option.
        String value = null;
        if (service != null)
        	value = (String)service.getOption(optionName);
        if (value == null)
            value = (String)getOption(optionName);
        return value;
    }

	protected Class getServiceClass(String beanJndiName, SOAPService service, MessageContext msgContext) throws AxisFault {
		Class interfaceClass = null;
		try {
			String interfaceName = getStrOption(OPTION_INTERFACENAME, service);

			if (interfaceName != null) {
				// Uses the message's class loader, and falls back to the thread context loader
				// when no message context is given.
				ClassLoader cl = (msgContext != null) ?
					msgContext.getClassLoader() : Thread.currentThread().getContextClassLoader();
				interfaceClass = ClassUtils.forName(interfaceName, true, cl);
			}
	
			// This is null when neither the service nor this provider sets the interface name
			// option.
			return interfaceClass;
		} catch (Exception e) {
			// Class loading failures, such as an unknown interface name, come out as faults.
			throw AxisFault.makeFault(e);
		}
	}

	public void invoke(MessageContext msgContext) throws AxisFault {
		// The endpoint tie supplies the bean pair and the container used once an operation is
		// chosen.
		EjbEndpointTie tie = (EjbEndpointTie) msgContext
				.getProperty("jeus.ejb.endpoint.tie");
		// set ejb method operation
		OperationDesc[] operations = 
			getPossibleOperationsBySoapActionURI(msgContext, msgContext.getSOAPActionURI());
		// SOAPAction gave no match, so each element child of the SOAP body is tried as an
		// operation QName.
		if (operations == null) {
			// if there is no operation match
			SOAPMessage message = msgContext.getMessage();
			SOAPBody soapBody;
			try {
				soapBody = message.getSOAPBody();
			} catch (SOAPException e) {
				throw AxisFault.makeFault(e);
			}
			for (Iterator childElements = soapBody.getChildElements(); childElements.hasNext();) {
				Object obj = childElements.next();
				if (obj instanceof SOAPElement) {
					SOAPElement body = (SOAPElement) obj;
					operations = msgContext.getPossibleOperationsByQName(new QName(body
							.getNamespaceURI(), body.getLocalName()));
					// The loop stops at the first element that maps to exactly one operation. If
					// none does, operations keeps the result of the last element tried. With
					// anything but one match, invoke returns without calling the bean.
					if (operations != null && operations.length == 1)
						break;
				}
			}
		}
		
		// if some operation found
		if (operations != null && operations.length == 1) {
			// login using username and password if those exist.
			HttpServletRequestImpl request = (HttpServletRequestImpl)msgContext.getProperty(HTTPConstants.MC_HTTP_SERVLETREQUEST);
			String remoteUser = null;
			// Credentials come only from the servlet request. With no request or no claimed user,
			// no login is done and no logout follows.
			if (request != null) {
				remoteUser = request.getClaimedUser();
			}
			if (remoteUser != null) {
				String remotePassword = request.getRemotePassword();
				Subject remoteSubject = Subject.makeSubject(remoteUser, remotePassword);
				try {
					LoginService.login(remoteSubject);
				} catch (jeus.security.base.SecurityException se) {
					throw AxisFault.makeFault(se);
				} catch (ServiceException e) {
					throw AxisFault.makeFault(e);
				}
			}


			OperationDesc targetOperation = operations[0];
			Method targetMethod = targetOperation.getMethod();

			BeanPair beanPair = tie.getBeanPair();
			// JACC permission for the bean name, the ServiceEndpoint method interface and the
			// interface method. It is checked after the security context is set.
			EJBMethodPermission perm = new EJBMethodPermission(beanPair.getBeanName(),
					"ServiceEndpoint", targetMethod);

			// call EJBObject method
			StatelessSessionContainer container = tie.getStatelessSessionContainer();
			// A suspended container is rejected before anything is pushed or acquired, so only the
			// login above needs undoing.
			if (container.suspended) {
				if (remoteUser != null) {
					try {
						LoginService.logout();
					} catch (ServiceException e) {
						throw AxisFault.makeFault(e);
					} catch (jeus.security.base.SecurityException e) {
						throw AxisFault.makeFault(e);
					}
				}
				throw AxisFault.makeFault(new RemoteException("Services for this ejb bean is currently suspended"));
			}
			// Pushed here and popped only after postInvoke and the security cleanup.
			ExecutionContextStack.push(container.getContextMap());
			boolean isSetEJBSecurityContext = false;
			// A non-null run-as subject is set before the call and cleared afterwards.
			Subject runAsPrincipal = container.setRunAsName();
			// Paired with returnWorkingThread in the outer finally.
			container.getWorkingThread();
			try {
				RemoteRequest remoteRequest = new RemoteRequest();
				// Failures from here to the bean call are kept in remoteRequest.exception instead
				// of being thrown, so postInvoke still runs.
				try {
					// call container's preInvoke
					remoteRequest.ejbObject = container.getEJBObjectInstance();
					remoteRequest.methodType = RemoteRequest.BUSINESS;
					remoteRequest.txAttr = beanPair.getTxAttributeWithTxInfo(targetMethod, 5);
					remoteRequest.requestStatus = 14;
					container.preInvoke(remoteRequest);
					// get instance that method will be called
					EnterpriseBean ejbBean = remoteRequest.ejbContext.ejbBean;
					// method authorization
					try {
						try {
							EJBSecurity.setEJBSecurityContext(tie.getBeanPair().getSecurityPolicyID(), ejbBean, null, msgContext.getMessage());
							// Records that the context was set, so the cleanup clears it only in
							// that case.
							isSetEJBSecurityContext = true;
						} catch (Throwable t) {
							// this should never occur
							throw new JeusRuntimeException("internal error during setEJBSecurityContext", t);
						}
						
						try {
							EJBSecurity.checkEJBMethodPermission(perm);
						} catch (jeus.security.base.SecurityException ex) {
							// A denied permission becomes a RemoteException, which is caught below
							// and later raised as a fault.
							throw new RemoteException(
									"authorization failed for the method "+targetMethod, ex);
						} catch (ServiceException ex) {
							// this must be system error			
							throw new JeusRuntimeException(
									"internal error during checkEJBMethodPermission", ex);
						}
						// A failure to set the run-as identity stops the call.
						try {
							if (runAsPrincipal != null) {
								EJBSecurity.setEJBRunAsIdentity(runAsPrincipal);
							}
						} catch (Exception se) {
							throw new JeusRuntimeException(
									"internal error during setEJBRunAsIdentity", se);
						}
					} catch (RemoteException e) {
						throw e;
					}
					
					// set target object and method to call target method.
					msgContext.setProperty("jeus.ejb.endpoint.target.object", ejbBean);
					// Looks up the same name and parameter types on the bean class, so the
					// operation calls the bean implementation. A missing method throws and is
					// stored like any other failure.
					Method method = ejbBean.getClass().getMethod(targetMethod.getName(), targetMethod.getParameterTypes());
					targetOperation.setMethod(method);
					super.invoke(msgContext);
				} catch (Throwable ex) {
					remoteRequest.exception = ex;
				} finally {
					remoteRequest.ejbContext.status = 0;
					// Runs whether the call succeeded or failed, after the context status is set.
					container.postInvoke(remoteRequest);
				}
				// clear security state, then turn any exception into a fault.
				try {
					if (runAsPrincipal != null) {
						EJBSecurity.clearEJBRunAsIdentity();
					}	
					if (isSetEJBSecurityContext) {
						EJBSecurity.clearEJBSecurityContext();
					}	
				} catch (Throwable ex) {
					// this must be system error			
					throw new JeusRuntimeException(
							"internal error during checkEJBMethodPermission", ex);
				}
				ExecutionContextStack.pop();
				// The stored exception is thrown as a fault only after cleanup. A Throwable that
				// is not an Exception is first wrapped in a RemoteException, because makeFault
				// takes an Exception.
				if (remoteRequest.exception != null) {
					if (remoteRequest.exception instanceof TransactionRolledbackException)
						throw AxisFault.makeFault((TransactionRolledbackException)remoteRequest.exception);
					else if (remoteRequest.exception instanceof TransactionRequiredException)
						throw AxisFault.makeFault((TransactionRequiredException)remoteRequest.exception);
					else if (remoteRequest.exception instanceof NoSuchObjectException)
						throw AxisFault.makeFault((NoSuchObjectException)remoteRequest.exception);
					else if (remoteRequest.exception instanceof RemoteException)
						throw AxisFault.makeFault((RemoteException)remoteRequest.exception);
					else if (remoteRequest.exception instanceof RuntimeException)
						throw AxisFault.makeFault((RuntimeException)remoteRequest.exception);
					else 
						throw AxisFault.makeFault(new RemoteException(
								"Unexpected exception", remoteRequest.exception));
				}
			} finally {
				// Runs on every exit once the working thread has been taken, including when a
				// fault is thrown above.
				container.returnWorkingThread();
				// logout remoteUser here.
				if (remoteUser != null) {
					try {
						LoginService.logout();
					} catch (ServiceException e) {
						throw AxisFault.makeFault(e);
					} catch (jeus.security.base.SecurityException e) {
						throw AxisFault.makeFault(e);
					}
				}
			}
		}
	}
}
