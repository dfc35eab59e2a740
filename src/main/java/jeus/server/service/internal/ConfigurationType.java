package jeus.server.service.internal;

import java.io.File;

import jeus.server.DomainContext;
import jeus.server.JeusEnvironment;

/**
 * A configuration file of the domain, by its kind (domain.xml, the web descriptors, the security
 * files) and, for the accounts and policies, the security domain it belongs to. getXMLPath is its
 * path under the domain's config directory.
 */
public class ConfigurationType {
	public enum ROOT_TYPE {
		domain, webXml, webCommonXml, securityKey, policy, accounts, policies
	}

	public static final ConfigurationType DOMAIN_TYPE = new ConfigurationType(ROOT_TYPE.domain);

	private static final String LOCK_FILE_NAME = ".config.lock";

	private final ROOT_TYPE rootType;
	private final String securityDomain;

	public ConfigurationType(ROOT_TYPE rootType) {
		this(rootType, null);
	}

	public ConfigurationType(ROOT_TYPE rootType, String securityDomain) {
		this.rootType = rootType;
		this.securityDomain = securityDomain;
	}

	public ROOT_TYPE getRootType() {
		return rootType;
	}

	public String getSecurityDomain() {
		return securityDomain;
	}

	public boolean isDomainType() {
		return rootType == ROOT_TYPE.domain;
	}

	public boolean isAccountType() {
		return rootType == ROOT_TYPE.accounts;
	}

	public String getXMLPath() {
		String security = DomainContext.DIR_SECURITY + File.separator;
		switch (rootType) {
		case domain:
			return "domain.xml";
		case webXml:
			return "web.xml";
		case webCommonXml:
			return "webcommon.xml";
		case securityKey:
			return security + "security.key";
		case policy:
			return security + "policy";
		case accounts:
			return security + securityDomain + File.separator + "accounts.xml";
		default:
			return security + securityDomain + File.separator + "policies.xml";
		}
	}

	/** The file whose lock keeps the reads and writes of the domain's configuration apart. */
	public static File getConfigLockFile() {
		DomainContext domain = JeusEnvironment.currentDomain();
		return new File(domain.getConfigDirPath(), LOCK_FILE_NAME);
	}

	public boolean equals(Object obj) {
		if (!(obj instanceof ConfigurationType))
			return false;
		ConfigurationType other = (ConfigurationType) obj;
		return rootType == other.rootType
				&& (securityDomain == null ? other.securityDomain == null : securityDomain.equals(other.securityDomain));
	}

	public int hashCode() {
		return rootType.hashCode() * 31 + (securityDomain == null ? 0 : securityDomain.hashCode());
	}

	public String toString() {
		return securityDomain == null ? rootType.name() : rootType.name() + "[" + securityDomain + "]";
	}
}
