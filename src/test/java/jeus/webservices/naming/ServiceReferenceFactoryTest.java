/*
 * Writes a WSDL with one rpc SOAP binding and a service CalcService exposing port CalcPort. It
 * declares a service-ref naming that WSDL, the service QName and one handler. The ref is resolved
 * through ServiceReferenceFactory from the Reference that ServiceReference builds. With no
 * service-client passed, the handler chain registered for CalcPort must hold exactly the one
 * declared handler.
 */
package jeus.webservices.naming;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;

import javax.xml.namespace.QName;
import javax.xml.rpc.Service;
import javax.xml.rpc.handler.GenericHandler;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import jeus.webservices.descriptor.j2ee.client.Handler;
import jeus.webservices.descriptor.j2ee.client.ServiceRef;

/**
 * A service-ref looked up through its Reference: the declared handlers are set on the ports of the
 * service's WSDL when no service-client names port-info entries.
 */
public class ServiceReferenceFactoryTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * GenericHandler leaves getHeaders to subclasses; this one understands no headers and adds no
	 * behaviour, so only its presence in the chain is tested.
	 */
	public static class CountingHandler extends GenericHandler {
		public QName[] getHeaders() {
			return new QName[0];
		}
	}

	@Test
	public void handlersAreSetOnTheWsdlPortsWithoutAServiceClient() throws Exception {
		File wsdl = tmp.newFile("Calc.wsdl");
		Files.write(wsdl.toPath(), ("<definitions xmlns=\"http://schemas.xmlsoap.org/wsdl/\" xmlns:soap=\"http://schemas.xmlsoap.org/wsdl/soap/\""
				+ " xmlns:c=\"urn:calc\" targetNamespace=\"urn:calc\"><portType name=\"Calc\"/>"
				+ "<binding name=\"CalcBinding\" type=\"c:Calc\"><soap:binding style=\"rpc\" transport=\"http://schemas.xmlsoap.org/soap/http\"/></binding>"
				+ "<service name=\"CalcService\"><port name=\"CalcPort\" binding=\"c:CalcBinding\"><soap:address location=\"http://localhost/calc\"/></port>"
				+ "</service></definitions>").getBytes("UTF-8"));
		Handler handler = new Handler();
		handler.setHandlerName("counter");
		handler.setHandlerClass(CountingHandler.class.getName());
		ArrayList handlers = new ArrayList();
		handlers.add(handler);
		ServiceRef ref = new ServiceRef();
		ref.setServiceRefName("service/Calc");
		// The WSDL location is given as a file URI string rather than a plain path.
		ref.setWsdlFile(wsdl.toURI().toString());
		ref.setServiceQName(new QName("urn:calc", "CalcService"));
		ref.setHandlers(handlers);

		// Only the Reference carries the service-ref; the name, context and environment arguments
		// of getObjectInstance are null.
		Service service = (Service) new ServiceReferenceFactory().getObjectInstance(
				new ServiceReference(ref, null).getReference(), null, null, null);
		// The port QName pairs the WSDL target namespace urn:calc with the port name CalcPort, and
		// a chain size of 1 means the single declared handler.
		assertEquals(1, service.getHandlerRegistry().getHandlerChain(new QName("urn:calc", "CalcPort")).size());
	}
}
