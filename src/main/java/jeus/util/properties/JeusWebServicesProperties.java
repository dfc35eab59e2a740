/*
 * Resolves the web services home once, at class initialization, defaulting to lib/webservices
 * under the JEUS home.
 */
package jeus.util.properties;

import jeus.util.JeusProperties;

public class JeusWebServicesProperties extends JeusProperties {
	public static final String WEBSERVICES_HOME =
			getDirectorySystemProperty("jeus.webservices.home", JEUS_HOME + fs + "lib" + fs + "webservices");
}
