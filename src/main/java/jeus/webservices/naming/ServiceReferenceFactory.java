/*
 * Acts as a JNDI object factory. A lookup hands it the Reference, whose two address entries carry
 * the standard and extended service-ref descriptors as Java-serialized bytes. It deserializes
 * both, builds a client engine configuration from them and creates the service. It then installs
 * the handler chains port by port. Objects that are not References, or References without a
 * standard descriptor, yield null, which tells the naming manager that this factory cannot create
 * the object.
 */
package jeus.webservices.naming;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.ObjectInputStream;
import java.lang.reflect.Constructor;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.naming.Context;
import javax.naming.Name;
import javax.naming.RefAddr;
import javax.naming.Reference;
import javax.naming.spi.ObjectFactory;
import javax.xml.namespace.QName;
import javax.xml.rpc.ServiceException;
import javax.xml.rpc.handler.HandlerInfo;
import javax.xml.rpc.handler.HandlerRegistry;

import org.apache.axis.EngineConfiguration;

import jeus.webservices.descriptor.j2ee.client.Handler;
import jeus.webservices.descriptor.j2ee.client.InitParam;
import jeus.webservices.descriptor.j2ee.client.ServiceRef;
import jeus.webservices.descriptor.jeusdd.client.PortInfo;
import jeus.webservices.descriptor.jeusdd.client.ServiceClient;
import jeus.webservices.ext.configuration.WebservicesEngineConfigurationFactory;

/**
 * Turns a ServiceReference bound by ServiceRefDeployer into the javax.xml.rpc.Service of the
 * service-ref: the generated service locator when the service-ref has one, else a generic Axis
 * service over its WSDL (the service-client's wsdl-override first). The service runs on the client
 * engine configuration of the reference, and the service-ref's handlers are set for each of its
 * ports.
 */
public class ServiceReferenceFactory implements ObjectFactory {

	public Object getObjectInstance(Object obj, Name name, Context nameCtx, Hashtable environment)
			throws Exception {
		if (!(obj instanceof Reference)) {
			return null;
		}
		Reference reference = (Reference) obj;
		ServiceRef stdDD = (ServiceRef) read(reference.get(ServiceReference.ADDR_TYPE_STD_DD_XML));
		ServiceClient extDD = (ServiceClient) read(reference.get(ServiceReference.ADDR_TYPE_EXT_DD_XML));
		if (stdDD == null) {
			return null;
		}
		// A missing extended descriptor is replaced by an empty one, so the code below never has
		// to null-check extDD.
		if (extDD == null) {
			extDD = new ServiceClient();
		}
		ServiceReference serviceReference = new ServiceReference(stdDD, extDD);
		EngineConfiguration config = WebservicesEngineConfigurationFactory.newFactory(serviceReference)
				.getClientEngineConfig();

		// The locator and handler classes named in the descriptors are loaded through the calling
		// thread's context class loader.
		ClassLoader loader = Thread.currentThread().getContextClassLoader();
		javax.xml.rpc.Service service;
		if (extDD.getServiceImplClass() != null) {
			Class locator = Class.forName(extDD.getServiceImplClass(), true, loader);
			Constructor constructor;
			try {
				// A locator with an EngineConfiguration constructor is given the reference's
				// client configuration; one without it is built with its no-argument constructor
				// and does not receive config.
				constructor = locator.getConstructor(new Class[] {EngineConfiguration.class});
				service = (javax.xml.rpc.Service) constructor.newInstance(new Object[] {config});
			} catch (NoSuchMethodException e) {
				service = (javax.xml.rpc.Service) locator.newInstance();
			}
		} else {
			// The extended descriptor's wsdl-override and service QName win over the standard
			// descriptor's; with no WSDL at all, the Axis service is created from the QName alone.
			String wsdl = extDD.getWsdlOverride() != null ? extDD.getWsdlOverride() : stdDD.getWsdlFile();
			QName serviceQName = extDD.getServiceQName() != null ? extDD.getServiceQName() : stdDD.getServiceQName();
			org.apache.axis.client.Service axisService;
			if (wsdl != null) {
				axisService = new org.apache.axis.client.Service(toURL(wsdl, loader), serviceQName);
			} else {
				axisService = new org.apache.axis.client.Service(serviceQName);
			}
			axisService.setEngineConfiguration(config);
			service = axisService;
		}
		registerHandlers(service, stdDD, extDD, loader);
		return service;
	}

	private static Object read(RefAddr addr) throws Exception {
		// A missing address, or one with no content, reads as null; otherwise the content must be
		// a byte array holding one serialized object.
		if (addr == null || addr.getContent() == null) {
			return null;
		}
		ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream((byte[]) addr.getContent()));
		try {
			return in.readObject();
		} finally {
			in.close();
		}
	}

	private static URL toURL(String location, ClassLoader loader) throws MalformedURLException {
		try {
			// Tried first as an absolute URL, e.g. a file: or http URL. If that does not parse,
			// the location is tried as a class loader resource, e.g. META-INF/wsdl/Calc.wsdl, and
			// last as a file path relative to the working directory.
			return new URL(location);
		} catch (MalformedURLException e) {
			URL resource = loader != null ? loader.getResource(location) : null;
			return resource != null ? resource : new File(location).toURI().toURL();
		}
	}

	private static void registerHandlers(javax.xml.rpc.Service service, ServiceRef stdDD, ServiceClient extDD,
			ClassLoader loader) throws ClassNotFoundException {
		List handlers = stdDD.getHandlers();
		// Without handlers nothing is registered, not even empty chains.
		if (handlers == null || handlers.isEmpty()) {
			return;
		}
		HandlerRegistry registry = service.getHandlerRegistry();
		// Ports come from the service-client's port-info entries; only when there are none is the
		// service asked for its own ports, and a service that cannot list them gets no handlers.
		Iterator p = extDD.getPortInfoList().iterator();
		if (!p.hasNext()) {
			try {
				p = service.getPorts();
			} catch (ServiceException e) {
				return;
			}
		}
		while (p.hasNext()) {
			Object next = p.next();
			// Elements are PortInfo objects from the descriptor or QNames from the service;
			// port-info entries without a wsdl-port are skipped.
			QName port = next instanceof PortInfo ? ((PortInfo) next).getWsdlPort() : (QName) next;
			if (port == null) {
				continue;
			}
			List chain = new ArrayList();
			for (Iterator h = handlers.iterator(); h.hasNext();) {
				Handler handler = (Handler) h.next();
				List portNames = handler.getPortNames();
				// A handler without port names applies to every port; otherwise the port's local
				// part must be one of them, e.g. the port name CalcPort matches {ns}CalcPort.
				if (portNames != null && !portNames.isEmpty() && !portNames.contains(port.getLocalPart())) {
					continue;
				}
				Map config = new HashMap();
				for (Iterator i = handler.getInitParams().iterator(); i.hasNext();) {
					InitParam param = (InitParam) i.next();
					config.put(param.getParamName(), param.getParamValue());
				}
				List soapHeaders = handler.getSoapHeaders();
				QName[] headers = new QName[soapHeaders.size()];
				for (int i = 0; i < headers.length; i++) {
					Object header = soapHeaders.get(i);
					// Headers stored as strings are parsed in QName.valueOf form,
					// {namespace}local.
					headers[i] = header instanceof QName ? (QName) header : QName.valueOf(String.valueOf(header));
				}
				// Handler classes are loaded and initialized here; an unknown class throws
				// ClassNotFoundException out of the whole lookup.
				chain.add(new HandlerInfo(Class.forName(handler.getHandlerClass(), true, loader), config, headers));
			}
			// Each port's chain is set with the handlers in declaration order, and the handler
			// list is filtered again for the next port.
			registry.setHandlerChain(port, chain);
		}
	}
}
