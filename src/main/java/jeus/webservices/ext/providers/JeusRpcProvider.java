package jeus.webservices.ext.providers;

import org.apache.axis.AxisFault;
import org.apache.axis.MessageContext;
import org.apache.axis.description.JavaServiceDesc;
import org.apache.axis.description.OperationDesc;
import org.apache.axis.handlers.soap.SOAPService;
import org.apache.axis.providers.java.RPCProvider;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * RPC provider of the JAX-RPC endpoints ("JEUSRPC" in WSDD): the service class is the endpoint's
 * implementation class, loaded by the message context's class loader.
 */
public class JeusRpcProvider extends RPCProvider {

	/**
	 * The operations of the target service whose soapAction equals the given one, or null when
	 * there is no service, no soapAction or no such operation.
	 */
	protected OperationDesc[] getPossibleOperationsBySoapActionURI(MessageContext msgContext, String soapAction) {
		SOAPService service = msgContext.getService();
		if (service == null || soapAction == null || soapAction.length() == 0) {
			return null;
		}
		List found = new ArrayList();
		for (Iterator i = service.getServiceDescription().getOperations().iterator(); i.hasNext();) {
			OperationDesc operation = (OperationDesc) i.next();
			if (soapAction.equals(operation.getSoapAction())) {
				found.add(operation);
			}
		}
		return found.isEmpty() ? null : (OperationDesc[]) found.toArray(new OperationDesc[found.size()]);
	}

	/**
	 * The endpoint's Tie describes the operations: the service description only gets the service
	 * class, to whose methods Axis matches those operations, and is not filled by introspection.
	 */
	public void initServiceDesc(SOAPService service, MessageContext msgContext) throws AxisFault {
		JavaServiceDesc serviceDesc = (JavaServiceDesc) service.getServiceDescription();
		if (serviceDesc.getImplClass() == null) {
			String className = getServiceClassName(service);
			if (className == null) {
				throw new AxisFault("no className option for the service " + service.getName());
			}
			serviceDesc.setImplClass(getServiceClass(className, service, msgContext));
		}
	}
}
