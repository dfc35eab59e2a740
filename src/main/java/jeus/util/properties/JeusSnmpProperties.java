/*
 * Reads once, at class initialization, whether SNMP is enabled; it is false by default.
 */
package jeus.util.properties;

import jeus.util.JeusProperties;

public class JeusSnmpProperties extends JeusProperties {
	public static final boolean SNMP_ENABLED = getBooleanSystemProperty("jeus.snmp.enable", false);
}
