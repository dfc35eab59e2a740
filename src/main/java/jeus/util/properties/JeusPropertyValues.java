package jeus.util.properties;

import jeus.util.JeusProperties;

public class JeusPropertyValues extends JeusProperties {
	/**
	 * The product category (jeus.category): 0 for a plain single server, any other value for a
	 * managed node (monitoring MBeans, the active socket dispatcher, NIO in the TM).
	 */
	public static final int JEUS_CATEGORY = getIntSystemProperty("jeus.category", 1);

	/** Set while the Java EE compatibility tests run. */
	public static final boolean JEUS_CTS = getBooleanSystemProperty("jeus.cts", false);

	public static final String JEUS_XSD_HOME = getDirectorySystemProperty("jeus.xsd.home", JEUS_HOME + fs + "lib" + fs + "schemas" + fs + "jeus");
	public static final String JEUS_LOGANALYZER_HOME = getDirectorySystemProperty("jeus.loganalyzer.home", JEUS_HOME + fs + "loganalyzer");

	/** The system properties a manager hands on to the container processes it starts. */
	public static final String[] propertiesForContainer = {
		"jeus.home", "jeus.baseport", "jeus.config.home", "jeus.log.home", "jeus.webhome",
		"jeus.net.hostname", "jeus.category", "jeus.properties.replicate", "java.library.path",
		"java.util.logging.config.file", "file.encoding", "user.language", "user.country"
	};
}
