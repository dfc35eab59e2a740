package jeus.container.namingenv;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The JNDI names that a JEUS deployment descriptor gives to the environment references of a
 * component (resource-ref, ejb-ref, message-destination-ref ... by their ref names).
 */
public class JndiEnvironmentMappingGroup {
	private final Map<String, String> mappings = new LinkedHashMap<String, String>();

	public void put(String refName, String jndiName) {
		mappings.put(normalize(refName), jndiName);
	}

	/** The mapped JNDI name of a reference, or null. "java:comp/env/x" and "x" are the same ref. */
	public String getJndiName(String refName) {
		return refName == null ? null : mappings.get(normalize(refName));
	}

	public Map<String, String> getMappings() {
		return mappings;
	}

	private static String normalize(String name) {
		if (name.startsWith("java:comp/env/"))
			return name.substring("java:comp/env/".length());
		return name;
	}
}
