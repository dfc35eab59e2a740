/*
 * Passes each accounts or policies request for a named security domain to that domain's
 * XML-persisted authentication or authorization repository service. Every call looks up the domain
 * with Domain.getDomain and its single service of the needed class, then makes one call on it. No
 * reference is cached, so a service that has been replaced is picked up on the next call. Any
 * failure in the lookup or in the service reaches the caller as the declared Exception.
 */
package jeus.server.admin.config;

import jeus.security.base.Domain;
import jeus.security.impl.atnrep.XMLAccountPersistedDistributedMemoryAuthenticationRepositoryService;
import jeus.security.impl.aznrep.XMLPersistedDistributedMemoryAuthorizationRepositoryService;
import jeus.xml.binding.jeusDD.AccountsType;
import jeus.xml.binding.jeusDD.PoliciesType;

/**
 * Reaches the accounts (accounts.xml) and policies (policies.xml) of a security domain through the
 * XML repository services of that domain, for the configuration services.
 */
public class JEUSSecurityConfigurationUtil {

	private static XMLAccountPersistedDistributedMemoryAuthenticationRepositoryService accounts(String securityDomain)
			throws Exception {
		// The cast relies on getOneService returning an instance of the class it is asked for.
		return (XMLAccountPersistedDistributedMemoryAuthenticationRepositoryService) Domain.getDomain(securityDomain)
				.getOneService(XMLAccountPersistedDistributedMemoryAuthenticationRepositoryService.class);
	}

	private static XMLPersistedDistributedMemoryAuthorizationRepositoryService policies(String securityDomain)
			throws Exception {
		return (XMLPersistedDistributedMemoryAuthorizationRepositoryService) Domain.getDomain(securityDomain)
				.getOneService(XMLPersistedDistributedMemoryAuthorizationRepositoryService.class);
	}

	public static AccountsType getRuntimeAccountsType(String securityDomain) throws Exception {
		return accounts(securityDomain).getRuntimeAccountsType();
	}

	public static PoliciesType getRuntimePoliciesType(String securityDomain) throws Exception {
		return policies(securityDomain).getRuntimePoliciesType();
	}

	public static AccountsType getXmlAccountsType(String securityDomain) throws Exception {
		return accounts(securityDomain).getXmlAccountsType();
	}

	public static PoliciesType getXmlPoliciesType(String securityDomain) throws Exception {
		return policies(securityDomain).getXmlPoliciesType();
	}

	/**
	 * Checking is a separate step: neither the write nor the set methods here call validate first,
	 * so callers choose whether and when to validate.
	 */
	public static void validateAccountsType(String securityDomain, AccountsType accountsType) throws Exception {
		accounts(securityDomain).validate(accountsType);
	}

	public static void validatePoliciesType(String securityDomain, PoliciesType policiesType) throws Exception {
		policies(securityDomain).validate(policiesType);
	}

	/**
	 * The given object is written to the file at xmlPath; which file that is (accounts.xml or
	 * another) is up to the caller.
	 */
	public static void writeAccountsXml(String securityDomain, AccountsType accountsType, String xmlPath) throws Exception {
		accounts(securityDomain).writeXml(accountsType, xmlPath);
	}

	public static void writePoliciesXml(String securityDomain, PoliciesType policiesType, String xmlPath) throws Exception {
		policies(securityDomain).writeXml(policiesType, xmlPath);
	}

	/** Puts the activated accounts into the running security domain. */
	public static void setAccountsType(String securityDomain, AccountsType accountsType) throws Exception {
		accounts(securityDomain).setConfiguration(accountsType);
	}

	/** Puts the activated policies into the running security domain. */
	public static void setPoliciesType(String securityDomain, PoliciesType policiesType) throws Exception {
		policies(securityDomain).setConfiguration(policiesType);
	}
}
