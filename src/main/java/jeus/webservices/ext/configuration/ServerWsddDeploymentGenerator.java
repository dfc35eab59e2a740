/*
 * Builds an Axis WSDD deployment for one endpoint tie: a global configuration, an "http" transport
 * whose request flow runs EndpointURLMapper, and one service named by the tie's service name.
 * makeNewDeployment chooses the provider and the module's WebservicesPair by the kind of tie. An
 * EJB tie carries its own pair, while a web tie reads it from a servlet context attribute or else
 * from the module's WEB-INF descriptors. Each port component whose name equals the service name
 * goes to describePort, which adds service parameters and the handler chain.
 */
package jeus.webservices.ext.configuration;

import org.apache.axis.deployment.wsdd.WSDDConstants;
import org.apache.axis.deployment.wsdd.WSDDDeployment;
import org.apache.axis.deployment.wsdd.WSDDGlobalConfiguration;
import org.apache.axis.deployment.wsdd.WSDDJAXRPCHandlerInfoChain;
import org.apache.axis.deployment.wsdd.WSDDRequestFlow;
import org.apache.axis.deployment.wsdd.WSDDService;
import org.apache.axis.deployment.wsdd.WSDDTransport;
import org.apache.axis.handlers.HandlerInfoChainFactory;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.servlet.ServletContext;
import javax.xml.bind.JAXBException;
import javax.xml.namespace.QName;
import javax.xml.rpc.handler.HandlerInfo;

import jeus.deploy.archivist.AbstractArchive;
import jeus.deploy.archivist.FileArchiveFactory;
import jeus.webservices.ext.handler.EndpointURLMapper;
import jeus.webservices.ext.providers.JeusEjbProvider;
import jeus.webservices.ext.wsdd.WSDDUtils;
import jeus.webservices.server.EjbEndpointTie;
import jeus.webservices.server.EndpointTie;
import jeus.webservices.server.WebEndpointTie;
import jeus.xml.binding.j2ee.ParamValueType;
import jeus.xml.binding.j2ee.PortComponentHandlerType;
import jeus.xml.binding.j2ee.PortComponentType;
import jeus.xml.binding.j2ee.WebserviceDescriptionType;
import jeus.xml.binding.webservicesHelper.WebservicesPair;

/**
 * Builds the server WSDD deployment of one endpoint tie from the module's webservices.xml: an
 * "http" transport that maps request paths to services, and one service named after the tie's
 * port component, served by the JEUSRPC (web) or JEUSEJB (EJB) provider with the port's JAX-RPC
 * handlers.
 */
public class ServerWsddDeploymentGenerator {
	/** servlet context attribute: the WebservicesPair of a web module */
	public static final String ATTR_WEBSERVICES_PAIR = "jeus.ws.webservices.pair";
	/** servlet context attribute: Map of servlet name to JAX-RPC implementation class */
	public static final String ATTR_IMPL_CLASS_MAP = "jeus.ws.impl.class.map";

	public static final QName JEUSRPC_PROVIDER = new QName(WSDDConstants.URI_WSDD_JAVA, "JEUSRPC");
	public static final QName JEUSEJB_PROVIDER = new QName(WSDDConstants.URI_WSDD_JAVA, "JEUSEJB");

	/**
	 * The tie whose deployment is built; its class loader also loads the handler classes.
	 */
	private EndpointTie tie;
	/**
	 * Null until makeNewDeployment runs, and it stays null if no pair is found for the module.
	 */
	private WebservicesPair webservicesPair;

	public ServerWsddDeploymentGenerator(EndpointTie tie) {
		this.tie = tie;
	}

	public WebservicesPair getWebservicesPair() {
		return webservicesPair;
	}

	public WSDDDeployment makeNewDeployment() throws IOException, JAXBException, ClassNotFoundException {
		WSDDDeployment deployment = new WSDDDeployment();
		deployment.setGlobalConfiguration(new WSDDGlobalConfiguration());

		WSDDTransport transport = WSDDUtils.describeWSDDTransport("http", (QName) null);
		WSDDRequestFlow requestFlow = new WSDDRequestFlow();
		// Each request on the http transport passes through EndpointURLMapper before it reaches a
		// service.
		requestFlow.addHandler(WSDDUtils.describeHandler(EndpointURLMapper.class));
		transport.setRequestFlow(requestFlow);
		deployment.deployTransport(transport);

		String serviceName = tie.getServiceName();
		WSDDService service = new WSDDService();
		service.setName(serviceName);
		// "*" lets Axis expose every public method of the service class.
		service.setParameter("allowedMethods", "*");

		Map implClassMap = null;
		// Any tie that is not an EjbEndpointTie is cast to WebEndpointTie, so the tie must be one
		// of these two kinds.
		if (tie instanceof EjbEndpointTie) {
			EjbEndpointTie ejbTie = (EjbEndpointTie) tie;
			webservicesPair = ejbTie.getWebservicesPair();
			service.setProviderQName(JEUSEJB_PROVIDER);
			// For EJB ties the bean class is the service class, and describePort cannot replace it
			// because implClassMap stays null.
			service.setParameter("className", ejbTie.getBeanPair().getBeanClassName());
		} else {
			ServletContext servletContext = ((WebEndpointTie) tie).getServletContext();
			webservicesPair = (WebservicesPair) servletContext.getAttribute(ATTR_WEBSERVICES_PAIR);
			// The context attribute is preferred; only without it is the descriptor read again
			// from the exploded module found through getRealPath("/"), and the archive is closed
			// even if reading fails.
			if (webservicesPair == null) {
				AbstractArchive archive = FileArchiveFactory.openArchiveStatic(new File(servletContext.getRealPath("/")));
				try {
					webservicesPair = WebservicesPair.makeNewPair("WEB-INF", archive);
				} finally {
					archive.close();
				}
			}
			// When this attribute is absent, no web port gets a className parameter.
			implClassMap = (Map) servletContext.getAttribute(ATTR_IMPL_CLASS_MAP);
			service.setProviderQName(JEUSRPC_PROVIDER);
		}

		if (webservicesPair != null) {
			for (Iterator i = webservicesPair.getStdDD().getWebserviceDescription().iterator(); i.hasNext();) {
				WebserviceDescriptionType desc = (WebserviceDescriptionType) i.next();
				for (Iterator j = desc.getPortComponent().iterator(); j.hasNext();) {
					PortComponentType port = (PortComponentType) j.next();
					// Ports are matched by port component name. If several descriptions hold that
					// name, each is described in turn and later parameters overwrite earlier ones.
					// With no match, the service is deployed without a WSDL file, an interface or
					// handlers.
					if (serviceName.equals(port.getPortComponentName().getValue())) {
						describePort(service, desc, port, implClassMap);
					}
				}
			}
		}

		deployment.deployService(service);
		return deployment;
	}

	private void describePort(WSDDService service, WebserviceDescriptionType desc, PortComponentType port,
			Map implClassMap) throws ClassNotFoundException {
		if (desc.getWsdlFile() != null) {
			service.setParameter("wsdlFile", desc.getWsdlFile().getValue());
		}
		if (port.getServiceEndpointInterface() != null) {
			service.setParameter(JeusEjbProvider.OPTION_INTERFACENAME, port.getServiceEndpointInterface().getValue());
		}
		if (implClassMap != null && port.getServiceImplBean() != null
				&& port.getServiceImplBean().getServletLink() != null) {
			// For example, a port with servlet-link "Calc" takes className from
			// implClassMap.get("Calc"); a missing entry leaves className unset.
			String implClass = (String) implClassMap.get(port.getServiceImplBean().getServletLink().getValue());
			if (implClass != null) {
				service.setParameter("className", implClass);
			}
		}

		List handlers = port.getHandler();
		if (handlers != null && !handlers.isEmpty()) {
			// Handler classes are loaded and initialized through the tie's class loader, and an
			// unknown class name aborts the whole deployment with ClassNotFoundException.
			ClassLoader loader = tie.getClass().getClassLoader();
			List handlerInfos = new ArrayList();
			for (Iterator i = handlers.iterator(); i.hasNext();) {
				PortComponentHandlerType handler = (PortComponentHandlerType) i.next();
				Class handlerClass = Class.forName(handler.getHandlerClass().getValue(), true, loader);
				Map config = new HashMap();
				for (Iterator j = handler.getInitParam().iterator(); j.hasNext();) {
					ParamValueType param = (ParamValueType) j.next();
					// Init params become the handler's config map; a repeated param name keeps its
					// last value.
					config.put(param.getParamName().getValue(), param.getParamValue().getValue());
				}
				// No SOAP header QNames are declared for the handler.
				handlerInfos.add(new HandlerInfo(handlerClass, config, null));
			}
			WSDDJAXRPCHandlerInfoChain chain = new WSDDJAXRPCHandlerInfoChain();
			chain.setHandlerChainFactory(new HandlerInfoChainFactory(handlerInfos));
			service.setHandlerInfoChain(chain);
		}
	}
}
