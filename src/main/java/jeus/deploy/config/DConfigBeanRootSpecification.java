package jeus.deploy.config;

/**
 * The mapping of a whole standard descriptor to a JEUS runtime descriptor: the namespace and root
 * element name of the runtime descriptor, and the element mappings under it.
 */
public class DConfigBeanRootSpecification extends DConfigBeanSpecification {
	private final String namespace;

	private final String rootElement;

	public DConfigBeanRootSpecification(String namespace, String rootElement) {
		super(".");
		this.namespace = namespace;
		this.rootElement = rootElement;
	}

	public String getNamespace() {
		return namespace;
	}

	public String getRootElement() {
		return rootElement;
	}
}
