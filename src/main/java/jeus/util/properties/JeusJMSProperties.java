/*
 * Holds one flag, read once at class initialization from jeus.management.simple.log, with a
 * default of false.
 */
package jeus.util.properties;

import jeus.util.JeusBootstrapPropertyValues;
import jeus.util.JeusProperties;

public class JeusJMSProperties extends JeusProperties {
	public static final boolean SIMPLE_LOG =
			JeusBootstrapPropertyValues.getBooleanSystemProperty("jeus.management.simple.log", false);
}
