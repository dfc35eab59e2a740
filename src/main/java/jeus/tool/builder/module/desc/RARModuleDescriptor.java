/*
 * Describes a resource adapter module. The two paths name the standard and vendor descriptors
 * under META-INF relative to the archive root, and each getter passes one to the inherited
 * getXmlElement. Both constructors only forward to the superclass.
 */
package jeus.tool.builder.module.desc;

import jeus.deploy.archivist.AbstractArchive;
import jeus.tool.builder.Constants;
import jeus.tool.builder.module.AbstractModuleDescriptor;

import org.w3c.dom.Element;

public class RARModuleDescriptor extends AbstractModuleDescriptor {
	String standardXml = "META-INF" + Constants.FS + "ra.xml";
	String jeusXml = "META-INF" + Constants.FS + "jeus-connector-dd.xml";
	
	public RARModuleDescriptor(AbstractArchive archive) {
		super(archive);
	}
	
	public RARModuleDescriptor(AbstractArchive archive, boolean isEmbedded) {
		super(archive, isEmbedded);
	}
	
	public Element getStandardXMLTree() throws Exception {
		return getXmlElement(standardXml);
	}
	
	public Element getJeusXMLTree() throws Exception {
		return getXmlElement(jeusXml);
	}
}
