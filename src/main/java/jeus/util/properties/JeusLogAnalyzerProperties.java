/*
 * Exposes the loganalyzer.properties system property, which is null when unset.
 */
package jeus.util.properties;

import jeus.util.JeusProperties;

public class JeusLogAnalyzerProperties extends JeusProperties {
	public static final String PROPERTIES_PATH = System.getProperty("loganalyzer.properties");
}
