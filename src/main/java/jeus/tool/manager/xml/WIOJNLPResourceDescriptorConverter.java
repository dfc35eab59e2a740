/*
 * Converts a JNLPResourceDescriptor to and from a "jnlp-resource-config" tree. The descriptor
 * keeps its resources as six parallel String arrays. Each array index becomes one "jnlp-resource"
 * element holding name, OS, arch, locale, version and path. Reading gathers the six fields into
 * vectors in step and turns them into arrays at the end. A null result means the root did not
 * match or no resource elements were found.
 */
package jeus.tool.manager.xml;

import java.util.Enumeration;
import java.util.Vector;

import jeus.descriptor.jnlp.JNLPResourceDescriptor;
import jeus.tool.common.xml.XMLConverter;
import jeus.tool.common.xml.XMLConverterException;
import jeus.tool.common.xml.XMLTree;
import jeus.tool.common.xml.XMLUtil;
import jeus.tool.manager.WIOParameters;

public class WIOJNLPResourceDescriptorConverter extends XMLConverter {

	public static final String JNLP_RESOURCE_CONFIG = "jnlp-resource-config";
	public static final String JNLP_RESOURCE = "jnlp-resource";
	public static final String RSC_NAME = "rsc-name";
	public static final String OS_NAME = "os-name";
	public static final String ARCH = "arch";
	public static final String LOCALE = "locale";
	public static final String VERSION = "version";
	public static final String RSC_PATH = "rsc-path";
	
	/**
	 * 601 is also the key passed to WIOParameters for the system and public IDs.
	 */
	public int getType() {
		return 601;
	}
	
	public String getSystemID() {
		return WIOParameters.getSystemID(601);
	}

	public String getPublicID() {
		return WIOParameters.getPublicID(601);
	}

	/**
	 * A null descriptor, or a null rscname array, yields an empty root element.
	 */
	public XMLTree constructXMLTree(Object object) {
		XMLTree xmlTree = new XMLTree(JNLP_RESOURCE_CONFIG);
		JNLPResourceDescriptor descriptor = (JNLPResourceDescriptor)object;
		
		if (descriptor != null && descriptor.rscname != null) {
			// The loop is bounded by rscname.length and indexes the other five arrays with the
			// same i. Each of them must be at least that long, or an
			// ArrayIndexOutOfBoundsException is thrown.
			for (int i = 0; i < descriptor.rscname.length; i++) {
				XMLTree jnlpTree = new XMLTree(JNLP_RESOURCE);
				XMLUtil.constructSubtree(jnlpTree, RSC_NAME, descriptor.rscname[i]);
				XMLUtil.constructStrictSubtree(jnlpTree, OS_NAME, descriptor.os[i]);
				XMLUtil.constructStrictSubtree(jnlpTree, ARCH, descriptor.arch[i]);
				XMLUtil.constructStrictSubtree(jnlpTree, LOCALE, descriptor.locale[i]);
				XMLUtil.constructSubtree(jnlpTree, VERSION, descriptor.version[i]);
				XMLUtil.constructSubtree(jnlpTree, RSC_PATH, descriptor.rscpath[i]);
				xmlTree.addElement(jnlpTree);
			}
		}
		return xmlTree;

	}

	public Object getUserObject(XMLTree xmlTree) throws XMLConverterException {
		JNLPResourceDescriptor jnlpDesc = null;
		if (xmlTree.getName().equals(JNLP_RESOURCE_CONFIG)) {
			Enumeration e = xmlTree.elements(JNLP_RESOURCE);
			int i = 0;
			Vector rscname = new Vector();
			Vector os = new Vector();
			Vector arch = new Vector();
			Vector locale = new Vector();
			Vector version = new Vector();
			Vector rscpath = new Vector();
			
			while (e.hasMoreElements()) {
				// The descriptor is created on the first element only. A config with no
				// jnlp-resource children therefore returns null, not an empty descriptor.
				if (i==0)
					jnlpDesc = new JNLPResourceDescriptor();
				XMLTree jnlpTree = (XMLTree)e.nextElement();
				String rscName = XMLUtil.getSubtreeValue(jnlpTree, RSC_NAME);
				String osName = XMLUtil.getSubtreeValue(jnlpTree, OS_NAME);
				String archName = XMLUtil.getSubtreeValue(jnlpTree, ARCH);
				String localeName = XMLUtil.getSubtreeValue(jnlpTree, LOCALE);
				String versionName = XMLUtil.getSubtreeValue(jnlpTree, VERSION);
				String rscPathName = XMLUtil.getSubtreeValue(jnlpTree, RSC_PATH);
				
				// Only rsc-name and rsc-path are required and must be non-blank, otherwise error
				// 5099 is raised. The other four fields may be null and are stored as null, so all
				// six vectors keep the same length.
				if (rscName == null || rscName.trim().compareTo("") == 0)
					throw new XMLConverterException(5099, new String[]{RSC_NAME, "setting required"});
				if (rscPathName == null || rscPathName.trim().compareTo("") == 0)
					throw new XMLConverterException(5099, new String[]{RSC_PATH, "setting required"});
				
				rscname.add(rscName);
				os.add(osName);
				arch.add(archName);
				locale.add(localeName);
				version.add(versionName);
				rscpath.add(rscPathName);
				i++;
			}
			// i counts the elements read, so i != 0 means jnlpDesc was created. The vectors then
			// become the descriptor's arrays, in element order.
			if (i!=0) {
				if (jnlpDesc != null) {
					jnlpDesc.rscname = (String[])rscname.toArray(new String[0]);
					jnlpDesc.os = (String[])os.toArray(new String[0]);
					jnlpDesc.arch = (String[])arch.toArray(new String[0]);
					jnlpDesc.locale = (String[])locale.toArray(new String[0]);
					jnlpDesc.version = (String[])version.toArray(new String[0]);
					jnlpDesc.rscpath = (String[])rscpath.toArray(new String[0]);
				}
			}
		}
		return jnlpDesc;
	}
}
