/*
 * Describes an enterprise application module. Only the standard descriptor under META-INF is read
 * as a tree. Nested modules are reached through the facade, which picks a descriptor class from
 * each nested archive's detected type.
 */
package jeus.tool.builder.module.desc;

import java.io.IOException;

import jeus.deploy.archivist.AbstractArchive;
import jeus.tool.builder.Constants;
import jeus.tool.builder.deploy.IDeployUnit;
import jeus.tool.builder.module.AbstractModuleDescriptor;
import jeus.tool.builder.module.ModuleDescriptorFacade;

import org.w3c.dom.Element;

public class EARModuleDescriptor extends AbstractModuleDescriptor {
	
	String standardXml = "META-INF" + Constants.FS + "application.xml";
	String jeusXml = "META-INF" + Constants.FS + "jeus-application-dd.xml";
	
	public EARModuleDescriptor(AbstractArchive archive) {
		super(archive);
	}
	
	public EARModuleDescriptor(AbstractArchive archive, boolean isEmbedded) {
		super(archive, isEmbedded);
	}
	
	public Element getStandardXMLTree() throws Exception {
		return getXmlElement(standardXml);
	}
	
	public Element getJeusXMLTree() throws Exception {
		// No vendor tree is read for an EAR: jeusXml is set but this method always returns null.
		return null;
	}
	
	/**
	 * Opens the archive nested at path inside this one and marks it embedded; a nested archive
	 * whose type can't be determined leads to a RuntimeException.
	 */
	public IDeployUnit getEmbeddedModuleDescriptor(String path) throws IOException {
		AbstractArchive ar = getSourceArchive().getEmbeddedArchive(path);
		return ModuleDescriptorFacade.getModuleDescriptor(ar, true);
	}
}
