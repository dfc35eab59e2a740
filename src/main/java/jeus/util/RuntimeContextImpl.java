package jeus.util;

import java.io.File;

import jeus.server.DomainContext;
import jeus.server.exceptions.DomainNotExistException;
import jeus.server.exceptions.MultipleDomainsException;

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

	/** The domain this process runs in, set by createDomainContext. */
	protected DomainContext currentDomain;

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

	public DomainContext getCurrentDomain() {
		return currentDomain;
	}

	/**
	 * Makes the domain of this process current: the one in domainDirPath, else the one named
	 * domainName in the domains directory, else the only domain there is.
	 */
	public DomainContext createDomainContext(String domainName, String domainDirPath)
			throws DomainNotExistException, MultipleDomainsException {
		if (domainDirPath == null) {
			if (domainName == null) {
				File[] domains = new File(getDomainsDir()).listFiles();
				File found = null;
				for (int i = 0; domains != null && i < domains.length; i++) {
					if (domains[i].isDirectory()) {
						if (found != null)
							throw new MultipleDomainsException("more than one domain in " + getDomainsDir());
						found = domains[i];
					}
				}
				if (found == null)
					throw new DomainNotExistException("no domain in " + getDomainsDir());
				domainName = found.getName();
			}
			domainDirPath = getDomainNameDir(domainName);
		} else if (domainName == null) {
			domainName = new File(domainDirPath).getName();
		}
		currentDomain = new DomainContext(domainName, domainDirPath);
		return currentDomain;
	}

	/** Checks that the current domain's directory exists. */
	public void checkDomainDIR() throws DomainNotExistException {
		if (currentDomain == null || !new File(currentDomain.getRootPath()).isDirectory())
			throw new DomainNotExistException("domain directory not found: "
					+ (currentDomain == null ? getDomainsDir() : currentDomain.getRootPath()));
	}
}
