/*
 * Describes an EJB module. The two paths name the standard and vendor descriptors under META-INF
 * relative to the archive root, and each getter passes one to the inherited getXmlElement. Both
 * constructors only forward to the superclass.
 */
package jeus.tool.builder.module.desc;

import jeus.deploy.archivist.AbstractArchive;
import jeus.tool.builder.Constants;
import jeus.tool.builder.module.AbstractModuleDescriptor;

import org.w3c.dom.Element;

public class EJBModuleDescriptor extends AbstractModuleDescriptor {
	String standardXml = "META-INF" + Constants.FS + "ejb-jar.xml";
	String jeusXml = "META-INF" + Constants.FS + "jeus-ejb-dd.xml";
	
	public EJBModuleDescriptor(AbstractArchive archive) {
		super(archive);
	}
	
	public EJBModuleDescriptor(AbstractArchive archive, boolean isEmbedded) {
		super(archive, isEmbedded);
	}
	
	public Element getStandardXMLTree() throws Exception {
		return getXmlElement(standardXml);
	}
	
	public Element getJeusXMLTree() throws Exception {
		return getXmlElement(jeusXml);
	}
}
