package jeus.client.container;

import jeus.server.DomainContext;
import jeus.server.exceptions.DomainNotExistException;
import jeus.server.exceptions.MultipleDomainsException;

/**
 * What a client process (the client container and the tools that run beside a domain) knows of
 * its environment: the installation and the domain it works for.
 */
public interface ClientContext {
	String getJeusHome();

	DomainContext getCurrentDomain();

	/**
	 * Makes the domain in domainDirPath, else the one named domainName, else the only domain of
	 * the installation the current one.
	 */
	DomainContext createDomainContext(String domainName, String domainDirPath)
			throws DomainNotExistException, MultipleDomainsException;

	/** Checks that the current domain's directory exists. */
	void checkDomainDIR() throws DomainNotExistException;
}
