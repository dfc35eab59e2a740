/*
 * Describes a web module, whose descriptors sit under WEB-INF rather than META-INF. Four paths
 * relative to the archive root name the standard, web services, vendor and web services client
 * descriptors. Each of the four getters passes one path to the inherited getXmlElement, and both
 * constructors only forward to the superclass.
 */
package jeus.tool.builder.module.desc;

import jeus.deploy.archivist.AbstractArchive;
import jeus.tool.builder.Constants;
import jeus.tool.builder.module.AbstractModuleDescriptor;

import org.w3c.dom.Element;

public class WARModuleDescriptor extends AbstractModuleDescriptor {
	String standardXml = "WEB-INF" + Constants.FS + "web.xml";
	String wsXml = "WEB-INF" + Constants.FS + "webservices.xml";
	String jeusXml = "WEB-INF" + Constants.FS + "jeus-web-dd.xml";
	String clientXml = "WEB-INF" + Constants.FS + "jeus-webservices-client-dd.xml";
	
	public WARModuleDescriptor(AbstractArchive archive) {
		super(archive);
	}
	
	public WARModuleDescriptor(AbstractArchive archive, boolean isEmbedded) {
		super(archive, isEmbedded);
	}
	
	public Element getStandardXMLTree() throws Exception {
		return getXmlElement(standardXml);
	}
	
	public Element getJeusXMLTree() throws Exception {
		return getXmlElement(jeusXml);
	}
	
	/**
	 * Reads the web services descriptor, which EmptyDescriptor can also create under WEB-INF for a
	 * WAR.
	 */
	public Element getWsXMLTree() throws Exception {
		return getXmlElement(wsXml);
	}

	public Element getClientXMLTree() throws Exception {
		return getXmlElement(clientXml);
	}
}
