/*
 * Describes a web service reference and builds its client on demand. getBindingObject binds a
 * service-kind reference that carries this object, and createServiceObject then makes the service,
 * or a port of it when the injected type is not a Service. Features gathered by the three setters
 * are applied only when a port is requested. Handler class names read from a handler-chain file
 * are kept in document order.
 */
package jeus.container.namingenv;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import javax.naming.NamingException;
import javax.xml.namespace.QName;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.ws.Service;
import javax.xml.ws.WebServiceClient;
import javax.xml.ws.WebServiceFeature;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

/**
 * A service-ref (or @WebServiceRef): a JAX-WS service, or a port of it, made when the entry is
 * first looked up.
 */
public class ServiceRef extends EnvRef {
	private final Class declaringClass;
	private final Class type;
	/**
	 * Service class named by the annotation's value; it is preferred over type when it is a
	 * Service subtype.
	 */
	private final Class value;
	private final String wsdlLocation;
	private final List<WebServiceFeature> features = new ArrayList<WebServiceFeature>();
	private final List<String> handlerClasses = new ArrayList<String>();

	public ServiceRef(String name, Class declaringClass, Class type, Class value, String wsdlLocation) {
		super(name);
		this.declaringClass = declaringClass;
		this.type = type;
		this.value = value;
		// A null or blank location is stored as null, which makes createServiceObject use the
		// no-argument constructor.
		this.wsdlLocation = isEmpty(wsdlLocation) ? null : wsdlLocation.trim();
	}

	public Class getType() {
		return type;
	}

	public Class getValue() {
		return value;
	}

	public String getWsdlLocation() {
		return wsdlLocation;
	}

	/**
	 * Each of the three setters appends, so features accumulate in call order and a repeated call
	 * adds a second entry.
	 */
	public void setAddressingFeature(WebServiceFeature feature) {
		features.add(feature);
	}

	public void setMTOMFeature(WebServiceFeature feature) {
		features.add(feature);
	}

	public void setRespectBindingFeature(WebServiceFeature feature) {
		features.add(feature);
	}

	public List<String> getHandlerClasses() {
		return handlerClasses;
	}

	/** Reads the handler classes of a @HandlerChain file, relative to the declaring class. */
	public void processHandlerFile(String file, NamingEnvironment env) throws Exception {
		// The file is first resolved as a resource of the declaring class. If that finds nothing,
		// or there is no declaring class, the text must be an absolute URL; otherwise new URL
		// throws MalformedURLException.
		URL url = declaringClass == null ? null : declaringClass.getResource(file);
		if (url == null)
			url = new URL(file);
		InputStream in = url.openStream();
		try {
			DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
			// Namespace awareness is needed for the wildcard namespace below to match
			// handler-class elements in any namespace.
			f.setNamespaceAware(true);
			Document doc = f.newDocumentBuilder().parse(in);
			NodeList nodes = doc.getElementsByTagNameNS("*", "handler-class");
			// Each match's trimmed text is appended, so several handler files add to one list.
			for (int i = 0; i < nodes.getLength(); i++)
				handlerClasses.add(nodes.item(i).getTextContent().trim());
		} finally {
			// The stream is closed even when parsing throws.
			in.close();
		}
	}

	@Override
	public Object getBindingObject(NamingEnvManager manager) throws NamingException {
		// A lookup or mapped name turns the entry into a link. Only when neither is set is the
		// service built from this ref.
		if (lookupName != null || mappedName != null)
			return super.getBindingObject(manager);
		return EnvObjectFactory.reference(type, EnvObjectFactory.KIND_SERVICE, this);
	}

	/** Makes the service (or its port, when the injected type is a service endpoint interface). */
	public Object createServiceObject() throws Exception {
		// The value class wins if it is a Service subtype, then the injected type if it is one,
		// and otherwise there is none. Example: value=OrderService and type=OrderPort give
		// OrderService here and an OrderPort port below.
		Class serviceClass = value != null && Service.class.isAssignableFrom(value) ? value
				: (Service.class.isAssignableFrom(type) ? type : null);
		Service service;
		// Both null and the generic Service class are refused, because only a concrete subclass is
		// instantiated here.
		if (serviceClass != null && serviceClass != Service.class) {
			WebServiceClient client = (WebServiceClient) serviceClass.getAnnotation(WebServiceClient.class);
			// The (URL, QName) constructor is used only when a WSDL location and @WebServiceClient
			// are both present. The QName comes from the annotation's targetNamespace and name.
			if (wsdlLocation != null && client != null) {
				URL wsdl = toURL(wsdlLocation);
				service = (Service) serviceClass.getConstructor(URL.class, QName.class)
						.newInstance(wsdl, new QName(client.targetNamespace(), client.name()));
			} else {
				service = (Service) serviceClass.newInstance();
			}
		} else {
			throw new NamingException("the service class of " + name + " is unknown");
		}
		// A type that is not a Service is taken as the endpoint interface, and the port is
		// requested with every collected feature.
		if (type != null && !Service.class.isAssignableFrom(type)) {
			WebServiceFeature[] fs = features.toArray(new WebServiceFeature[features.size()]);
			return service.getPort(type, fs);
		}
		return service;
	}

	private URL toURL(String location) throws Exception {
		try {
			return new URL(location);
		} catch (java.net.MalformedURLException e) {
			// A malformed URL is retried as a resource of the declaring class's loader. If that
			// also finds nothing, the original MalformedURLException is rethrown.
			URL url = declaringClass == null ? null : declaringClass.getClassLoader().getResource(location);
			if (url == null)
				throw e;
			return url;
		}
	}
}
