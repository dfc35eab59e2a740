package jeus.deploy.config;

import java.util.HashMap;
import java.util.Map;

import javax.enterprise.deploy.shared.ModuleType;

/**
 * The descriptor mappings known to the deployment tools, by module type and runtime descriptor
 * file name.
 */
public class DConfigBeanSpecificationSource {
	private final Map<String, DConfigBeanRootSpecification> specifications = new HashMap<String, DConfigBeanRootSpecification>();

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
