/*
 * Builds or extends a WSDD deployment from a Java2WS Service and writes it to server-config.wsdd
 * in the output directory. Callers set the output directory, and optionally the service
 * description and the QName-to-class map, before calling run. run loads the existing file or
 * starts a fresh deployment, adds one WSDDService built from the service's first endpoint, and
 * serializes the whole deployment back over the file.
 */
package jeus.webservices.ext.wsdl.towsdd;

import java.io.File;
import java.io.FileWriter;
import java.io.Writer;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.xml.namespace.QName;

import jeus.webservices.ext.tool.impl.java2ws.Endpoint;
import jeus.webservices.ext.tool.impl.java2ws.Service;

import org.apache.axis.Constants;
import org.apache.axis.constants.Use;
import org.apache.axis.deployment.wsdd.WSDDConstants;
import org.apache.axis.deployment.wsdd.WSDDDeployment;
import org.apache.axis.deployment.wsdd.WSDDDocument;
import org.apache.axis.deployment.wsdd.WSDDGlobalConfiguration;
import org.apache.axis.deployment.wsdd.WSDDHandler;
import org.apache.axis.deployment.wsdd.WSDDRequestFlow;
import org.apache.axis.deployment.wsdd.WSDDService;
import org.apache.axis.deployment.wsdd.WSDDTransport;
import org.apache.axis.deployment.wsdd.WSDDTypeMapping;
import org.apache.axis.description.ServiceDesc;
import org.apache.axis.encoding.ser.BeanDeserializerFactory;
import org.apache.axis.encoding.ser.BeanSerializerFactory;
import org.apache.axis.utils.XMLUtils;

/**
 * Writes the server-config.wsdd of the services that Java2WS builds: the "http" and "local"
 * transports, and for each service its provider (java:RPC for a Java class, java:EJB for a
 * stateless session bean), its operations' allowed methods, its WSDL file and a bean mapping for
 * each XML type of the service mapped to a Java class. A server-config.wsdd already in the
 * output directory is extended, so several services share one file.
 */
public class Wsdl2WsddEmitter {
	/**
	 * Provider names java:RPC and java:EJB in the WSDD Java namespace, written as the service's
	 * provider.
	 */
	private static final QName PROVIDER_RPC = new QName(WSDDConstants.URI_WSDD_JAVA, "RPC");
	private static final QName PROVIDER_EJB = new QName(WSDDConstants.URI_WSDD_JAVA, "EJB");

	private Service service;
	/**
	 * Optional: when null, no style or use is set on the service, and type mappings get an empty
	 * encoding style.
	 */
	private ServiceDesc serviceDesc;
	private String outputDir;
	private String packageName;
	/**
	 * Maps an XML type QName to a Java Class; entries whose class is null, primitive or named
	 * "java.*" get no mapping.
	 */
	private HashMap qName2ClassMap;

	public Wsdl2WsddEmitter(Service service) {
		this.service = service;
	}

	public void setServiceDesc(ServiceDesc serviceDesc) {
		this.serviceDesc = serviceDesc;
	}

	public void setOutputDir(String outputDir) {
		this.outputDir = outputDir;
	}

	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}

	public void setQName2ClassMap(HashMap qName2ClassMap) {
		this.qName2ClassMap = qName2ClassMap;
	}

	public void run(String wsdlFile) throws Exception {
		// With a null outputDir the file name resolves against the working directory, as File does
		// for a null parent.
		File wsddFile = new File(outputDir, "server-config.wsdd");
		WSDDDeployment deployment;
		// An existing file is parsed and its deployment reused, so services from earlier runs are
		// kept and this one is added to them.
		if (wsddFile.exists()) {
			deployment = new WSDDDocument(XMLUtils.newDocument(wsddFile.getPath())).getDeployment();
		} else {
			deployment = newDeployment();
		}

		Endpoint endpoint = service.getEndpointAt(0);
		WSDDService wsddService = new WSDDService();
		wsddService.setName(service.getServiceName());
		// A stateless session bean endpoint gets the EJB provider with JNDI name, home and remote
		// interface parameters; every other implementation type gets the RPC provider.
		if (endpoint.getImplType() == Endpoint.SLSB_IMPL) {
			wsddService.setProviderQName(PROVIDER_EJB);
			wsddService.setParameter("beanJndiName", endpoint.getEjbExportName());
			wsddService.setParameter("homeInterfaceName", endpoint.getEjbHome());
			wsddService.setParameter("remoteInterfaceName", endpoint.getEndpointInterface());
		} else {
			wsddService.setProviderQName(PROVIDER_RPC);
		}
		wsddService.setParameter("className", endpoint.getImplClass());
		wsddService.setParameter("allowedMethods", endpoint.getAllowedMethods());
		// Only the file name is stored, e.g. a wsdlFile of out/wsdl/Calc.wsdl is recorded as
		// Calc.wsdl.
		wsddService.setParameter("wsdlFile", new File(wsdlFile).getName());
		if (service.getScope() != null) {
			wsddService.setParameter("scope", service.getScope());
		}
		if (serviceDesc != null) {
			wsddService.setStyle(serviceDesc.getStyle());
			wsddService.setUse(serviceDesc.getUse());
		}

		if (qName2ClassMap != null) {
			// Encoded use maps beans under the SOAP encoding URI; literal use, or no service
			// description at all, gives an empty encoding style.
			String encodingStyle = serviceDesc != null && serviceDesc.getUse() == Use.ENCODED
					? Constants.URI_DEFAULT_SOAP_ENC : "";
			for (Iterator i = qName2ClassMap.entrySet().iterator(); i.hasNext();) {
				Map.Entry entry = (Map.Entry) i.next();
				Class cls = (Class) entry.getValue();
				// Skipped: null classes, primitives and any class whose name starts with "java.",
				// e.g. java.util.Date; every other class gets bean serializer and deserializer
				// factories.
				if (cls == null || cls.isPrimitive() || cls.getName().startsWith("java.")) {
					continue;
				}
				WSDDTypeMapping mapping = new WSDDTypeMapping();
				mapping.setQName((QName) entry.getKey());
				mapping.setLanguageSpecificType(cls);
				mapping.setSerializer(BeanSerializerFactory.class);
				mapping.setDeserializer(BeanDeserializerFactory.class);
				mapping.setEncodingStyle(encodingStyle);
				wsddService.addTypeMapping(mapping);
			}
		}

		deployment.deployService(wsddService);

		// The whole deployment, including older services, is written over the file, and the writer
		// is closed even if serialization throws.
		Writer writer = new FileWriter(wsddFile);
		try {
			org.apache.axis.encoding.SerializationContext context =
					new org.apache.axis.encoding.SerializationContext(writer);
			context.setPretty(true);
			deployment.writeToContext(context);
		} finally {
			writer.close();
		}
	}

	/**
	 * An empty server configuration: global settings, and the "http" transport with the request
	 * flow of a servlet-hosted Axis engine plus the "local" transport.
	 */
	private WSDDDeployment newDeployment() {
		// Used only when no file exists yet, so an existing file keeps the transports it already
		// has.
		WSDDDeployment deployment = new WSDDDeployment();
		WSDDGlobalConfiguration global = new WSDDGlobalConfiguration();
		deployment.setGlobalConfiguration(global);

		WSDDTransport http = new WSDDTransport();
		http.setName("http");
		WSDDRequestFlow flow = new WSDDRequestFlow();
		// Handlers run in this order on HTTP requests: URLMapper, which picks the service from the
		// request path, then HTTPAuthHandler.
		flow.addHandler(handler("org.apache.axis.handlers.http.URLMapper"));
		flow.addHandler(handler("org.apache.axis.handlers.http.HTTPAuthHandler"));
		http.setRequestFlow(flow);
		deployment.deployTransport(http);

		// The local transport gets no handlers.
		WSDDTransport local = new WSDDTransport();
		local.setName("local");
		deployment.deployTransport(local);
		return deployment;
	}

	private WSDDHandler handler(String className) {
		WSDDHandler handler = new WSDDHandler();
		// The handler type is the class name as the local part in the WSDD Java namespace, i.e.
		// java:<class name>.
		handler.setType(new QName(WSDDConstants.URI_WSDD_JAVA, className));
		return handler;
	}
}
