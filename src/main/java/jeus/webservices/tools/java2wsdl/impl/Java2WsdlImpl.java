/*
 * Collects service and mapping beans, optionally adds more parsed from an XML configuration file,
 * and hands them all to Java2WSImpl with WSDL-only generation switched on. The setters only record
 * values. execute applies the log level, reads the configuration file if one is set, then
 * configures and runs Java2WSImpl, in that order. readConfiguration appends to any lists already
 * set, so services given to the task and services from the file are combined. setProperties maps
 * each XML attribute to a setter that takes one String, found by reflection.
 */
package jeus.webservices.tools.java2wsdl.impl;

import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.parsers.DocumentBuilderFactory;

import jeus.webservices.ext.tool.impl.Mapping;
import jeus.webservices.ext.tool.impl.java2ws.Endpoint;
import jeus.webservices.ext.tool.impl.java2ws.Java2WSImpl;
import jeus.webservices.ext.tool.impl.java2ws.Service;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Generates the WSDL files of services from their Java classes (Java2WS in 'WSDL only' mode). The
 * services and namespace mappings come from the Ant task or from a configuration file of the same
 * shape as the task:
 *
 * <pre>
 * &lt;java2wsdl&gt;
 *   &lt;service serviceName="Echo" targetNamespace="urn:echo" style="rpc" outputWsdl="Echo.wsdl"&gt;
 *     &lt;endpoint endpointInterface="a.Echo" javaClass="a.EchoImpl"/&gt;
 *   &lt;/service&gt;
 *   &lt;mapping namespace="urn:echo" package="a"/&gt;
 * &lt;/java2wsdl&gt;
 * </pre>
 *
 * Each attribute sets the property of the same name.
 */
public class Java2WsdlImpl {
	private String destDir;
	private List services;
	private List mappings;
	private ClassLoader classLoader;
	private boolean verbose;
	private String configFilePath;
	private String level;

	public void setDestDir(String destDir) {
		this.destDir = destDir;
	}

	public void setServices(List services) {
		this.services = services;
	}

	public void setMappings(List mappings) {
		this.mappings = mappings;
	}

	public void setClassLoader(ClassLoader classLoader) {
		this.classLoader = classLoader;
	}

	public void setVerbose(boolean verbose) {
		this.verbose = verbose;
	}

	public void setConfigFilePath(String configFilePath) {
		this.configFilePath = configFilePath;
	}

	/**
	 * A java.util.logging level name for the "jeus.webservices" loggers; null keeps theirs.
	 */
	public void setLevel(String level) {
		this.level = level;
	}

	public void execute() throws Exception {
		if (level != null) {
			// Upper-casing lets "fine" parse as FINE; an unknown level name throws
			// IllegalArgumentException before anything is generated.
			Logger.getLogger("jeus.webservices").setLevel(Level.parse(level.toUpperCase()));
		}
		if (configFilePath != null) {
			readConfiguration(new File(configFilePath));
		}

		Java2WSImpl java2ws = new Java2WSImpl();
		java2ws.setDestDir(destDir);
		java2ws.setServices(services);
		java2ws.setMappings(mappings);
		java2ws.setClassLoader(classLoader);
		java2ws.setGenWsdlOnly(true);
		java2ws.setVerbose(verbose);
		java2ws.execute();
	}

	private void readConfiguration(File file) throws Exception {
		if (!file.isFile()) {
			throw new IllegalArgumentException("Configuration file not found : " + file);
		}
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		factory.setNamespaceAware(true);
		Element root = factory.newDocumentBuilder().parse(file).getDocumentElement();
		// The lists are created only when absent, so entries from the file follow those passed
		// through setServices and setMappings.
		if (services == null) {
			services = new ArrayList();
		}
		if (mappings == null) {
			mappings = new ArrayList();
		}
		NodeList children = root.getChildNodes();
		for (int i = 0; i < children.getLength(); i++) {
			if (!(children.item(i) instanceof Element)) {
				continue;
			}
			Element child = (Element) children.item(i);
			// When a node has no local name, the tag name is used instead.
			String name = child.getLocalName() != null ? child.getLocalName() : child.getTagName();
			if (name.equals("service")) {
				Service service = new Service();
				setProperties(service, child);
				// The "*" wildcard matches endpoint elements in any namespace and at any depth
				// under the service, not only its direct children.
				NodeList endpoints = child.getElementsByTagNameNS("*", "endpoint");
				for (int j = 0; j < endpoints.getLength(); j++) {
					Endpoint endpoint = service.createEndpoint();
					setProperties(endpoint, (Element) endpoints.item(j));
				}
				services.add(service);
			} else if (name.equals("mapping")) {
				Mapping mapping = new Mapping();
				setProperties(mapping, child);
				mappings.add(mapping);
			} else {
				// Any root child other than service or mapping stops the run with an error.
				throw new IllegalArgumentException("Unknown element <" + name + "> in " + file);
			}
		}
	}

	private static void setProperties(Object bean, Element element) throws Exception {
		NamedNodeMap attributes = element.getAttributes();
		for (int i = 0; i < attributes.getLength(); i++) {
			Node attribute = attributes.item(i);
			String name = attribute.getLocalName() != null ? attribute.getLocalName() : attribute.getNodeName();
			// DOM reports namespace declarations as attributes, so xmlns and xmlns:prefix are
			// skipped rather than looked up as setters.
			if (name.startsWith("xmlns") || attribute.getNodeName().startsWith("xmlns:")) {
				continue;
			}
			// serviceName gives setServiceName and targetNamespace gives setTargetNamespace.
			String setter = "set" + Character.toUpperCase(name.charAt(0)) + name.substring(1);
			Method method;
			try {
				// Only public setters taking a single String match, so an attribute whose setter
				// takes a boolean or int is reported as unknown.
				method = bean.getClass().getMethod(setter, new Class[] {String.class});
			} catch (NoSuchMethodException e) {
				throw new IllegalArgumentException("Unknown attribute '" + name + "' of <"
						+ element.getTagName() + ">");
			}
			// An exception thrown by the setter reaches the caller wrapped in an
			// InvocationTargetException.
			method.invoke(bean, new Object[] {attribute.getNodeValue()});
		}
	}
}
