/*
 * Reads once, at class initialization, the system property that names the default persistence
 * provider.
 */
package jeus.util.properties;

import jeus.util.JeusProperties;

public class JeusPersistenceProperties extends JeusProperties {
	public static final String DEFAULT_PROVIDER = getSystemProperty("jeus.persistence.default.provider");
}
