/*
 * Holds static values for the webserver package: a shared logger, a Windows flag computed once
 * when the class loads, the name of the environment variable for the WebtoB directory, and the
 * exec mode taken from JeusWebServerProperties.
 */
package jeus.webserver;

import jeus.util.OS;
import jeus.util.logging.JeusLogger;
import jeus.util.properties.JeusWebServerProperties;

public class Constants {
    public static final JeusLogger logger = (JeusLogger) JeusLogger.getLogger("jeus.webserver");
    public static final boolean OS_WINDOWS = OS.isWindowsForSure(); 
    public static final String WEBTOBDIR_ENV = "WEBTOBDIR";
    public static final String WEBTOBEXEC_PROPERTY = JeusWebServerProperties.WEBTOB_EXEC; 
}
