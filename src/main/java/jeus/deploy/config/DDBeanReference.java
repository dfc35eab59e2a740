package jeus.deploy.config;

/**
 * How an element of a standard descriptor is found again in the JEUS runtime descriptor: the key
 * element under the standard element (srcXPath), the path of the JEUS elements (refXPath), the
 * field of a JEUS element that holds the key (refField), and the path that finds the JEUS element
 * with a given key (refFindXPath, with ${key-element-name} in place of the key). Paths are written
 * without prefixes; the getters put in the prefix of the document.
 */
public class DDBeanReference {
	private final String srcXPath;

	private final String refXPath;

	private final String refField;

	private final String refFindXPath;

	public DDBeanReference(String srcXPath, String refXPath, String refField, String refFindXPath) {
		this.srcXPath = srcXPath;
		this.refXPath = refXPath;
		this.refField = refField;
		this.refFindXPath = refFindXPath;
	}

	public String getSrcXPath(org.w3c.dom.Element j2eeElement) {
		return DConfigBeanSpecification.qualify(srcXPath, j2eeElement.getPrefix());
	}

	public String getRefXPath(String namespaceURI, String prefix) {
		return DConfigBeanSpecification.qualify(refXPath, prefix);
	}

	public String getRefField(String namespaceURI, String prefix) {
		return DConfigBeanSpecification.qualify(refField, prefix);
	}

	public String getRefFindXPath(String namespaceURI, String prefix) {
		return DConfigBeanSpecification.qualify(refFindXPath, prefix);
	}
}
