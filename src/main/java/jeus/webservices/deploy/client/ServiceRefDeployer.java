/*
 * Converts the bound descriptor types of a service-ref pair into internal descriptors and binds
 * them into a naming context. bindServiceRef calls toServiceRef, then toServiceClient, which
 * copies the name from the converted ref. It then fills in a generated locator class when one is
 * loadable, and rebinds.
 */
package jeus.webservices.deploy.client;

import java.util.ArrayList;
import java.util.Iterator;

import javax.naming.Context;
import javax.naming.NamingException;
import javax.xml.bind.JAXBException;
import javax.xml.rpc.ServiceException;

import jeus.webservices.descriptor.j2ee.client.ServiceRef;
import jeus.webservices.descriptor.jeusdd.client.PortInfo;
import jeus.webservices.descriptor.jeusdd.client.ServiceClient;
import jeus.webservices.naming.ServiceReference;
import jeus.xml.binding.j2ee.PortComponentRefType;
import jeus.xml.binding.j2ee.ServiceRefType;
import jeus.xml.binding.jeusDD.PortInfoType;
import jeus.xml.binding.jeusDD.ServiceClientType;
import jeus.xml.binding.webservicesHelper.PortComponentRefInternalizer;
import jeus.xml.binding.webservicesHelper.ServiceRefPair;

/**
 * Binds a JAX-RPC service-ref into a component's environment: a ServiceReference holding the
 * service-ref and its JEUS service-client, which ServiceReferenceFactory turns into a
 * javax.xml.rpc.Service at lookup.
 */
public class ServiceRefDeployer {

	/**
	 * Binds the service-ref under envRoot + "/" + its service-ref-name.
	 *
	 * @param loader the module's class loader, which tells whether a generated service locator
	 *            exists; null skips that check
	 */
	public static void bindServiceRef(Context ctx, String envRoot, ServiceRefPair pair, ClassLoader loader)
			throws JAXBException, ClassNotFoundException, ServiceException, InstantiationException,
			IllegalAccessException, NamingException {
		ServiceRef stdDD = toServiceRef(pair.getStdRef());
		ServiceClient extDD = toServiceClient(pair.getExtRef(), stdDD);
		String serviceInterface = stdDD.getServiceInterface();
		// The locator lookup runs only when the service-client sets no implementation class, the
		// interface is a specific one rather than javax.xml.rpc.Service, and a loader is given.
		// For example, a.b.HelloService leads to a.b.HelloServiceLocator.
		if (extDD.getServiceImplClass() == null && serviceInterface != null
				&& !serviceInterface.equals("javax.xml.rpc.Service") && loader != null) {
			// the locator that the stub generator writes beside the service interface
			String locator = serviceInterface + "Locator";
			try {
				// Passing false tests whether the class is present without running its static
				// initializers.
				Class.forName(locator, false, loader);
				extDD.setServiceImplClass(locator);
			} catch (ClassNotFoundException e) {
				// a generic service then
			}
		}
		// rebind replaces any object already bound under that name instead of failing.
		ctx.rebind(envRoot + "/" + stdDD.getServiceRefName(), new ServiceReference(stdDD, extDD));
	}

	static ServiceRef toServiceRef(ServiceRefType ref) {
		ServiceRef internal = new ServiceRef();
		// The service-ref-name is read without a null check; the other elements are copied only
		// when present.
		internal.setServiceRefName(ref.getServiceRefName().getValue());
		if (ref.getServiceInterface() != null) {
			internal.setServiceInterface(ref.getServiceInterface().getValue());
		}
		if (ref.getWsdlFile() != null) {
			internal.setWsdlFile(ref.getWsdlFile().getValue());
		}
		if (ref.getJaxrpcMappingFile() != null) {
			internal.setJaxrpcMappingFile(ref.getJaxrpcMappingFile().getValue());
		}
		if (ref.getServiceQname() != null) {
			internal.setServiceQName(ref.getServiceQname().getValue());
		}
		ArrayList ports = new ArrayList();
		// Port-component-refs are converted in their declared order.
		for (Iterator i = ref.getPortComponentRef().iterator(); i.hasNext();) {
			ports.add(PortComponentRefInternalizer.internalizeWebStdServiceRef((PortComponentRefType) i.next()));
		}
		internal.setPortComponentRefs(ports);
		return internal;
	}

	static ServiceClient toServiceClient(ServiceClientType client, ServiceRef ref) {
		ServiceClient internal = new ServiceClient();
		// The name is taken from the converted standard ref, so both descriptors carry the same
		// name.
		internal.setServiceRefName(ref.getServiceRefName());
		// A null service-client gives a client that has only the name and no port info added.
		if (client != null) {
			internal.setWsdlOverride(client.getWsdlOverride());
			internal.setServiceQName(client.getServiceQname());
			for (Iterator i = client.getPortInfo().iterator(); i.hasNext();) {
				PortInfoType type = (PortInfoType) i.next();
				PortInfo info = new PortInfo();
				// Only the service endpoint interface and the WSDL port of each port-info are
				// copied.
				info.setServiceEndpointInterface(type.getServiceEndpointInterface());
				info.setWsdlPort(type.getWsdlPort());
				internal.getPortInfoList().add(info);
			}
		}
		return internal;
	}
}
