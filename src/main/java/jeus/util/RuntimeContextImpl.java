package jeus.util;

import java.io.File;

/**
 * The installation layout that every JEUS process shares: the JEUS home and the directories
 * below it (domains, templates, system applications, shared libraries...). ServerContextImpl
 * adds the directories of one server of a domain.
 */
public class RuntimeContextImpl {
	public static final String DIR_DOMAINS = "domains";
	public static final String DIR_TEMPLATES_EJB_TIMER = "templates" + File.separator + "ejbtimer";
	public static final String DIR_SYSTEM_APPS = "lib" + File.separator + "systemapps";
	public static final String DIR_SHARED_LIB = "lib" + File.separator + "shared";
	public static final String WEB_ADMIN = "lib" + File.separator + "systemapps" + File.separator + "webadmin";
	public static final String DIR_SETUP_BIN_SERVERHOME_WIN = "setup" + File.separator + "bin" + File.separator + "serverhome" + File.separator + "win";
	public static final String DIR_SETUP_BIN_SERVERHOME_UNIX = "setup" + File.separator + "bin" + File.separator + "serverhome" + File.separator + "unix";

	protected final String jeusHome;

	public RuntimeContextImpl() {
		this.jeusHome = JeusProperties.JEUS_HOME;
	}

	public String getJeusHome() {
		return jeusHome;
	}

	/** The directory that holds the domains (jeus.domains.home, else JEUS_HOME/domains). */
	public String getDomainsDir() {
		String dir = JeusBootstrapPropertyValues.getDirectorySystemProperty("jeus.domains.home", null);
		return dir != null ? dir : jeusHome + File.separator + DIR_DOMAINS;
	}

	/** The directory of the domain domainName. */
	public String getDomainNameDir(String domainName) {
		return getDomainsDir() + File.separator + domainName;
	}
}
