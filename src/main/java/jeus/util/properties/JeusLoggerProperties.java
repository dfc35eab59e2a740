package jeus.util.properties;

import jeus.util.JeusProperties;

public class JeusLoggerProperties extends JeusProperties {
	/** Loads the numbered error messages before the first logger is made. */
	public static final boolean INIT_ERR_MSGS_EAGER = getBooleanSystemProperty("jeus.logging.initErrorMessages", false);
}
