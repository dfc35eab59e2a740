/*
 * A deprecated client-side security installer that builds one Domain per configured name. It
 * attaches a fixed set of client services plus an optional configured subject factory, registers
 * each domain, and only then creates their services. Uninstalling destroys every registered
 * domain's services and clears the registry. The MBean hooks, addDomain and removeDomain do
 * nothing.
 */
package jeus.security.impl.installer;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.management.MBeanInfo;
import javax.management.ObjectName;

import jeus.security.base.Domain;
import jeus.security.base.Environment;
import jeus.security.base.Service;
import jeus.security.base.ServiceException;
import jeus.security.impl.atn.ClientAuthenticationService;
import jeus.security.impl.atnrep.ClientAuthenticationRepositoryService;
import jeus.security.impl.azn.ClientAuthorizationService;
import jeus.security.impl.aznrep.ClientAuthorizationRepositoryService;
import jeus.security.impl.subfactory.PasswordSubjectFactoryService;
import jeus.security.impl.validation.ClientSubjectValidationService;
import jeus.security.spi.SecurityInstaller;

@Deprecated
public class JeusClientSecurityInstaller extends SecurityInstaller {

	public Object getMBean() {
		return null;
	}

	protected MBeanInfo getMBeanInfo() {
		return null;
	}

	protected synchronized void doCreate() throws ServiceException, jeus.security.base.SecurityException {
	}

	public synchronized void doDestroy() {
	}

	protected void doInstallSecurity(Environment config) throws ServiceException, jeus.security.base.SecurityException {
		installSecurityClient(config);
	}

	/**
	 * Each domain gets its own service instances.
	 */
	protected void installSecurityClient(Environment config) throws ServiceException, jeus.security.base.SecurityException {
		for (int i = 0; i < config.domains.length; ++i) {
			Domain d = new Domain(config.domains[i]);

			List<Service> serviceList = new ArrayList<Service>();
			serviceList.add(new CacheManagerService());

			serviceList.add(new PasswordSubjectFactoryService());

			// The local authentication and subject validation services are added only when the
			// configuration requires local authentication.
			if (config.requiresLocalAuthentication) {
				serviceList.add(new ClientAuthenticationService());
				serviceList.add(new ClientSubjectValidationService());
			}

			serviceList.add(new ClientAuthenticationRepositoryService());

			serviceList.add(new ClientAuthorizationService());
			serviceList.add(new ClientAuthorizationRepositoryService());

			for (Service s : serviceList)
				d.addService(s);

			// The optional subject factory class name is matched to the domain by array index, so
			// a short array or a null entry simply skips it. The class is built through its
			// no-argument constructor.
			if (config.clientSubjectFactoryServiceClassnames != null && config.clientSubjectFactoryServiceClassnames.length > i
					&& config.clientSubjectFactoryServiceClassnames[i] != null) {
				Service s;
				String csms = config.clientSubjectFactoryServiceClassnames[i];
				if (csms != null) {
					try {
						s = (Service) Class.forName(csms).newInstance();
					} catch (Exception e) {
						// A class that cannot be loaded or instantiated aborts installation of
						// this domain and any later ones.
						throw new ServiceException("Failed to install security system: error while loading a ClientSubjectMakerService", e);
					}
					d.addService(s);
				}
			}

			Domain.addDomain(d);
		}

		// Services are created only after every domain has been added, in a second pass over the
		// same names.
		for (int i = 0; i < config.domains.length; i++) {
			Domain.getDomain(config.domains[i]).createAll();
		}
	}

	public synchronized void doUninstallSecurity() {
		uninstallSecurityClient();
	}

	public String addDomain(String name) {
		return null;
	}

	public void removeDomain(String name) {
	}

	protected void uninstallSecurityClient() {
		Domain.clearCurrentDomains();

		// Exceptions are swallowed per domain, so one failed destroy does not stop the remaining
		// domains from being cleaned up.
		for (Iterator domains = Domain.getDomains().iterator(); domains.hasNext();) {
			try {
				Domain d = (Domain) domains.next();
				d.destroyAll();
				d.clearServices();
			} catch (Exception e) { }
		}

		Domain.clearDomains();
	}

	public void doRegisterMBean(ObjectName parent) {
	}
}
