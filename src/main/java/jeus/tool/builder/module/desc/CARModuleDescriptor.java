/*
 * Describes an application client module. The two paths name its standard and vendor descriptors
 * under META-INF relative to the archive root, and each tree getter passes one of them to the
 * inherited getXmlElement. Both constructors only forward to the superclass.
 */
package jeus.tool.builder.module.desc;

import jeus.deploy.archivist.AbstractArchive;
import jeus.tool.builder.Constants;
import jeus.tool.builder.module.AbstractModuleDescriptor;

import org.w3c.dom.Element;

public class CARModuleDescriptor extends AbstractModuleDescriptor {
	String standardXml = "META-INF" + Constants.FS + "application-client.xml";
	String jeusXml = "META-INF" + Constants.FS + "jeus-client-dd.xml";
	
	public CARModuleDescriptor(AbstractArchive archive) {
		super(archive);
	}
	
	public CARModuleDescriptor(AbstractArchive archive, boolean isEmbedded) {
		super(archive, isEmbedded);
	}
	
	public Element getStandardXMLTree() throws Exception {
		return getXmlElement(standardXml);
	}
	
	public Element getJeusXMLTree() throws Exception {
		return getXmlElement(jeusXml);
	}
}
