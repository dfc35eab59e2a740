package jeus.util.properties;

import jeus.util.JeusProperties;

public class JeusSecurityProperties extends JeusProperties {
	/** Whether the security network service talks SSL. */
	public static final boolean USE_SSL = getBooleanSystemProperty("jeus.security.usessl", false);
}
