package jeus.util.properties;

import jeus.util.JeusProperties;

public class JeusWebServerProperties extends JeusProperties {
	/** The name of the system property that holds the WebtoB executable. */
	public static final String WEBTOB_EXEC = "jeus.webserver.exec";
}
