/*
 * Reads web admin settings with plain System.getProperty, so every value is a String. The session
 * timeout defaults to "30". The language defaults to the JVM's default locale, captured at class
 * load. Country and variant are null when unset.
 */
package jeus.util.properties;

import java.util.Locale;

import jeus.util.JeusProperties;

public class JeusWebManagerProperties extends JeusProperties {
	public static final String WEBMANAGER_SESSION_TIMEOUT = System.getProperty("jeus.webadmin.session_timeout", "30");

	public static final String WEBMANAGER_LOCALE_LANGUAGE =
			System.getProperty("jeus.tool.webadmin.locale.language", Locale.getDefault().getLanguage());

	public static final String WEBMANAGER_LOCALE_COUNTRY = System.getProperty("jeus.tool.webadmin.locale.country", null);

	public static final String WEBMANAGER_LOCALE_VARIANT = System.getProperty("jeus.tool.webadmin.locale.variant", null);

	public static final String START_TIME_STYLE = System.getProperty("jeus.tool.webadmin.startTimeStyle", "medium_medium");
}
