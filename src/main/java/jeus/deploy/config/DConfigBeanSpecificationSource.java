package jeus.deploy.config;

import java.util.HashMap;
import java.util.Map;

import javax.enterprise.deploy.shared.ModuleType;

/**
 * The descriptor mappings known to the deployment tools, by module type and standard descriptor
 * file name: each names the JEUS runtime descriptor's root, and the EJB one keeps a jeus-bean
 * (beanlist) for each bean of ejb-jar.xml, found by its ejb-name.
 */
public class DConfigBeanSpecificationSource {
	private static final String JEUS_NAMESPACE = "http://www.tmaxsoft.com/xml/ns/jeus";

	private final Map<String, DConfigBeanRootSpecification> specifications = new HashMap<String, DConfigBeanRootSpecification>();

	public DConfigBeanSpecificationSource() {
		DConfigBeanRootSpecification ejb = new DConfigBeanRootSpecification(JEUS_NAMESPACE, "jeus-ejb-dd");
		DConfigBeanSpecification bean = new DConfigBeanSpecification("enterprise-beans/*");
		bean.addDDBeanReference(new DDBeanReference("ejb-name", "beanlist/jeus-bean", "ejb-name",
				"beanlist/jeus-bean[ejb-name='${ejb-name}']"));
		ejb.addChild(bean);
		register(ModuleType.EJB, "META-INF/ejb-jar.xml", ejb);
		register(ModuleType.WAR, "WEB-INF/web.xml", new DConfigBeanRootSpecification(JEUS_NAMESPACE, "jeus-web-dd"));
		register(ModuleType.CAR, "META-INF/application-client.xml", new DConfigBeanRootSpecification(JEUS_NAMESPACE, "jeus-client-dd"));
		register(ModuleType.RAR, "META-INF/ra.xml", new DConfigBeanRootSpecification(JEUS_NAMESPACE, "jeus-connector-dd"));
		register(ModuleType.EJB, "META-INF/webservices.xml", new DConfigBeanRootSpecification(JEUS_NAMESPACE, "jeus-webservices-dd"));
		register(ModuleType.WAR, "WEB-INF/webservices.xml", new DConfigBeanRootSpecification(JEUS_NAMESPACE, "jeus-webservices-dd"));
	}

	public void register(ModuleType moduleType, String filename, DConfigBeanRootSpecification specification) {
		specifications.put(moduleType + "/" + filename, specification);
	}

	/**
	 * The mapping for the runtime descriptor of the module type, or null if none is known.
	 */
	public DConfigBeanRootSpecification getDConfigBeanRootSpecification(ModuleType moduleType, String filename) {
		return specifications.get(moduleType + "/" + filename);
	}
}
