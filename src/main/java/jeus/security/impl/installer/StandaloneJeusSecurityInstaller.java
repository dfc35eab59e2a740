/*
 * Builds and tears down the JEUS security domains and their services for a standalone process,
 * choosing from the Environment flags whether it acts as a master server, a slave server or a
 * client. Installing fills the static Domain.SHARED_DOMAIN with a network service and other
 * services. It then either loads domains from security-manager.xml or builds default ones, and
 * calls createAll to start them only after their services are added. Uninstalling runs the other
 * way: on the server path the MBean is unregistered first, then each domain's services are
 * destroyed and cleared. addDomain and removeDomain change the live set of domains later, and
 * addDomain relies on securityMo having been set by doRegisterMBean.
 */
package jeus.security.impl.installer;

import java.io.File;
import java.util.Collection;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

import javax.management.InstanceAlreadyExistsException;
import javax.management.ObjectName;

import jeus.management.j2ee.security.SecurityMo;
import jeus.security.base.Domain;
import jeus.security.base.Environment;
import jeus.security.base.Service;
import jeus.security.base.ServiceException;
import jeus.security.impl.atn.ClientAuthenticationService;
import jeus.security.impl.atnrep.ClientAuthenticationRepositoryService;
import jeus.security.impl.azn.ClientAuthorizationService;
import jeus.security.impl.aznrep.ClientAuthorizationRepositoryService;
import jeus.security.impl.login.ClientLoginService;
import jeus.security.impl.login.NoAuthClientLoginService;
import jeus.security.impl.network.ClientSocketNetworkService;
import jeus.security.impl.subfactory.PasswordSubjectFactoryService;
import jeus.security.impl.validation.ClientSubjectValidationService;
import jeus.security.spi.LoginService;
import jeus.security.spi.SecurityInstaller;
import jeus.security.util.Constants;
import jeus.util.message.JeusMessage_Security;
import jeus.security.util.LoggerUtil;
import jeus.security.util.NameAndPathUtil;

/**
 * Installs and uninstalls the JEUS security subsystem for a standalone
 * master server, slave server or client, depending on the passed in
 * Environment.
 */
public class StandaloneJeusSecurityInstaller extends SecurityInstaller {
	/**
	 * Set by doRegisterMBean and used as the parent name when domains register their MBeans in
	 * doRegisterMBean and addDomain; while it is null, doUnregisterMBean does nothing.
	 */
	public SecurityMo securityMo = null;

	protected synchronized void doCreate()
			throws ServiceException, jeus.security.base.SecurityException {
	}

	public synchronized void doDestroy() {
	}

	protected void doInstallSecurity(Environment config)
			throws ServiceException, jeus.security.base.SecurityException {

		// The flags are tested in this order, so if more than one is true, master wins over slave
		// and slave over client; with none set, installation fails.
		if (config.master) {
			installMasterSecurityServer(config);
		} else if (config.slave) {
			installSlaveSecurityServer(config);
		} else if (config.client) {
			installSecurityClient(config);
		} else {
			throw new ServiceException("Error installing security: none of master, slave or client was set to true in the passed in Environment");
		}

	}

	/**
	 * Adds the services of a newly made shared domain to the SHARED_DOMAIN
	 * which is shared among all domains.
	 */
	private void setupSharedDomain(Environment config) throws Exception {
		// The new Domain is only a holder for the services, which are moved one by one into the
		// static shared domain.
		Domain d = makeSharedDomain("SHARED_DOMAIN", "");
		Iterator services = d.getServices().iterator();
		while (services.hasNext()) {
			Domain.SHARED_DOMAIN.addService((Service) services.next());
		}
	}

	/**
	 * Makes a domain holding the network service: the server one for a master,
	 * the client one otherwise.
	 */
	private Domain makeSharedDomain(String domainName, String desc)
			throws Exception {
		Domain d = new Domain(domainName, desc);

		//now, add the different services for the shared domain
		Environment sc = SecurityInstaller.getEnvironment();
		// This reads the installer's global Environment, not the config passed to
		// setupSharedDomain; a master gets the server socket service, while a slave or client gets
		// the default client network service.
		if (!sc.master) {
			d.addService(getService(Constants.DEFAULT_CLIENT_NETWORK_SERVICE_CLASSNAME));
		} else {
			d.addService(getService("jeus.security.impl.network.StandaloneServerSocketNetworkService"));
		}

		return d;
	}

	private Service getService(String clazz) throws Exception {
		// The class is loaded by name and built with its no-argument constructor; any load, access
		// or cast failure propagates as Exception and the install method wraps it in a
		// ServiceException.
		Service s = (Service) Class.forName(clazz).newInstance();
		return s;
	}

	protected void installMasterSecurityServer(Environment config)
			throws ServiceException {
		try {
			// Shared services are added before the custom domains are built and started, and the
			// shared domain is started last, after the createAll of every custom domain has run.
			setupSharedDomain(config);

			makeCustomDomains(config);

			//now we activate the shared domain
			Domain.SHARED_DOMAIN.createAll();
		} catch (Exception e) {
			throw new ServiceException("Failed starting security service: unexpected exception occured", e);
		}
	}

	/**
	 * The steps match installMasterSecurityServer; master and slave differ only in which network
	 * service makeSharedDomain picks.
	 */
	protected void installSlaveSecurityServer(Environment config)
			throws ServiceException {
		try {
			setupSharedDomain(config);
			makeCustomDomains(config);
			//now we activate the shared domain
			Domain.SHARED_DOMAIN.createAll();
		} catch (Exception e) {
			throw new ServiceException("Failed starting security service: unexpected exception occured", e);
		}
	}

	private void makeCustomDomains(Environment config) throws Exception {
		//reads in a file specifying the configuration of all the domains, or
		//makes default domains if there is no such file
		XMLSecurityConverterFromSecurityManager conv = new XMLSecurityConverterFromSecurityManager(config);
		File configFile = null;
		try {
			configFile = getConfigFile("security-manager.xml", NameAndPathUtil
					.getPathWithEndingSeparator(config.baseSecurityConfigurationDirectory));
		} catch (Exception e) {
		}

		Domain d = null;
		// When security-manager.xml exists, every domain it describes is registered but only those
		// named in config.domains are started; otherwise one default domain per name in
		// config.domains is built, registered and started.
		if (configFile.exists()) {
			// The converter's result is used as a Hashtable keyed by domain name, with Domain
			// objects as values.
			Hashtable map = (Hashtable) conv.unmarshal(configFile);

			for (Enumeration keys = map.keys(); keys.hasMoreElements(); ) {
				String domainName = (String) keys.nextElement();
				d = (Domain) map.get(domainName);
				Domain.addDomain(d);
			}
			for (int i = 0; i < config.domains.length; i++) {
				Domain.getDomain(config.domains[i]).createAll();
			}
		} else {
			for (int i = 0; i < config.domains.length; i++) {
				d = makeCustomDomain(config.domains[i], "");
				Domain.addDomain(d);
				Domain.getDomain(config.domains[i]).createAll();
			}
		}
	}

	private Domain makeCustomDomain(String domainName, String desc) throws Exception {
		// Each service is a fresh instance from getService, so no two domains share these objects;
		// the lockout and expiration validators are named directly instead of through Constants.
		Domain d = new Domain(domainName, desc);

		//now, we add the services that this server will need
		d.addService(getService(Constants.DEFAULT_USER_TO_CERT_MAPPING_SERVICE_CLASSNAME));
		d.addService(getService(Constants.DEFAULT_SERVER_LOGIN_SERVICE_CLASSNAME));
		d.addService(getService(Constants.DEFAULT_AUTHENTICATION_SERVICE_CLASSNAME));
		d.addService(getService(Constants.DEFAULT_PASSWORD_VERIFICATION_SERVICE_CLASSNAME));
		// without these the lock and expiry the admin commands set would not be checked at login
		d.addService(getService("jeus.security.impl.lockout.SubjectLockoutValidationService"));
		d.addService(getService("jeus.security.impl.expiration.SubjectExpirationValidationService"));
		d.addService(getService(Constants.DEFAULT_AUTHORIZATION_SERVICE_CLASSNAME));
		d.addService(getService(Constants.DEFAULT_SYSTEM_AUTHENTICATION_FILEREALM_REPOSITORY_SERVICE_CLASSNAME));
		d.addService(getService(Constants.DEFAULT_SYSTEM_AUTHORIZATION_FILEREALM_REPOSITORY_SERVICE_CLASSNAME));

		return d;
	}

	private File getConfigFile(String filename, String baseDir) throws ServiceException 
	{
	    // The path is baseDir joined to filename as returned by
	    // NameAndPathUtil.getPathWithEndingSeparator, with security-manager.xml used when filename
	    // is null; the File is not checked for existence here.
	    if (filename == null) 
	    {
	        filename = baseDir + NameAndPathUtil.getPathWithEndingSeparator("security-manager.xml");
	    } 
	    else
	    {
	        filename = baseDir + NameAndPathUtil.getPathWithEndingSeparator(filename);
	    }
		return new File(filename);
	}

	protected void installSecurityClient(Environment config)
			throws ServiceException, jeus.security.base.SecurityException {

		// A client network service is added only when the client must reach a server for
		// management or local authentication; otherwise the shared domain gets no network service.
		if (config.requiresSecurityManagement || config.requiresLocalAuthentication) {
			//this is our common class that all communication to the domains will
			//be made through.
			ClientSocketNetworkService csns = new ClientSocketNetworkService();
			Domain.SHARED_DOMAIN.addService(csns);
		}

		Domain.SHARED_DOMAIN.addService(new CacheManagerService());
		Domain.SHARED_DOMAIN.addService(new PasswordSubjectFactoryService());
		// With local authentication the client logs in, authenticates and validates subjects
		// itself; without it, NoAuthClientLoginService is the only login service added.
		if(config.requiresLocalAuthentication) 
		{
		    Domain.SHARED_DOMAIN.addService(new ClientLoginService());
		    Domain.SHARED_DOMAIN.addService(new ClientAuthenticationService());
		    Domain.SHARED_DOMAIN.addService(new ClientSubjectValidationService());
		}
		else
		{
		    Domain.SHARED_DOMAIN.addService(new NoAuthClientLoginService());
		}
		
		Domain.SHARED_DOMAIN.addService(new ClientAuthenticationRepositoryService());
		Domain.SHARED_DOMAIN.addService(new ClientAuthorizationService());
		Domain.SHARED_DOMAIN.addService(new ClientAuthorizationRepositoryService());

		//-----------------------------
		//here we define the domains with which this client wants to interact
		//-----------------------------
		for (int i = 0; i < config.domains.length; i++) {
			Domain d = new Domain(config.domains[i]);
			//here we define the methods for login for this client
			if (config.clientSubjectFactoryServiceClassnames != null
					&& config.clientSubjectFactoryServiceClassnames.length > i) {
				if (config.clientSubjectFactoryServiceClassnames[i] != null) {
					String csms = config.clientSubjectFactoryServiceClassnames[i];
					if (csms != null) {
						Service s = null;
						try {
							// A load failure aborts the whole install with a ServiceException,
							// even though domains from earlier passes have already been added.
							s = (Service) Class.forName(csms).newInstance();
						} catch (Exception e) {
							throw new ServiceException("Failed to install security system: error while loading a ClientSubjectMakerService", e);
						}
						d.addService(s);
					}
				}
			}
			Domain.addDomain(d);
		}
		// Every domain is registered before any is started; here the shared domain starts first,
		// while on the server paths it starts last.
		Domain.SHARED_DOMAIN.createAll();
		for (int i = 0; i < config.domains.length; i++) {
			Domain.getDomain(config.domains[i]).createAll();
		}
	}

	public synchronized void doUninstallSecurity() {
		Environment config = SecurityInstaller.getEnvironment();

		//we need to destroy the services of each domain
		if (config.master || config.slave) {
			uninstallSecurityServer(config);
		} else {
			uninstallSecurityClient();
		}
	}

	protected void uninstallSecurityServer(Environment config) {
		doUnregisterMBean();

		Domain.clearCurrentDomains();

		// removed records each domain handed to destroyAll so its services can be cleared after
		// Domain.clearDomains empties the registry; add comes before destroyAll, so a domain whose
		// destroy throws is still recorded.
		Collection removed = new Vector();
		Vector ds = new Vector();
		// The copy with the shared domain appended makes the shared domain the last one destroyed.
		ds.addAll(Domain.getDomains());
		ds.add(Domain.SHARED_DOMAIN);
		for (Iterator domains = ds.iterator(); domains.hasNext(); ) {
			try {
				Domain d = (Domain) domains.next();
				removed.add(d);
				d.destroyAll();
			} catch (Exception e) {
			}
		}

		Domain.clearDomains();
		for (Iterator removedDomains = removed.iterator(); removedDomains.hasNext(); ) {
			Domain d = (Domain) removedDomains.next();
			d.clearServices();
		}
	}

	protected void uninstallSecurityClient() {
		// Unlike the server path, no MBean is unregistered here; each domain is destroyed and
		// cleared inside the loop, and the shared domain is handled after the registry is cleared.
		Domain.clearCurrentDomains();
		for (Iterator domains = Domain.getDomains().iterator(); domains.hasNext(); ) {
			try {
				Domain d = (Domain) domains.next();
				d.destroyAll();
				d.clearServices();
			} catch (Exception e) {
			}
		}
		Domain.clearDomains();
		Domain.SHARED_DOMAIN.destroyAll();
		Domain.SHARED_DOMAIN.clearServices();
	}

	public void doRegisterMBean(ObjectName parent) {
		try {
			// If the name is already taken, createMBean throws before the assignment, so
			// securityMo keeps its earlier value, no domain is registered and the exception is
			// only logged.
			securityMo = (SecurityMo) SecurityMo.createMBean("SecurityService", parent, this);
			for (Iterator domains = Domain.getDomains().iterator(); domains.hasNext(); ) {
				Domain d = (Domain) domains.next();
				d.registerMBean(securityMo.getObjectName());
			}
		} catch (InstanceAlreadyExistsException e) {
			if (LoggerUtil.logger.isLoggable(JeusMessage_Security._7_LEVEL)) {
				LoggerUtil.logger.log(JeusMessage_Security._7_LEVEL, JeusMessage_Security._7, e);
			}
		}
	}//end register

	private void doUnregisterMBean() {
		try {
			if (securityMo != null) {
				// The MBean is destroyed while the code subject is logged in; if destroyMBean
				// throws, the exception is logged and the logout call is not reached.
				LoginService.loginCodeSubject();

				securityMo.destroyMBean();

				LoginService.logout();
			}
		} catch (Exception e) {
			if (LoggerUtil.logger.isLoggable(JeusMessage_Security._8_LEVEL)) {
				LoggerUtil.logger.log(JeusMessage_Security._8_LEVEL, JeusMessage_Security._8, e);
			}
		}
	}

	public String addDomain(String name) {
		try {
			// The file is read through a fresh default Environment, not the one used at install,
			// and only the named domain is added, started and registered under securityMo; any
			// exception is logged and null is returned.
			Environment config = new Environment();
			XMLSecurityConverterFromSecurityManager conv = new XMLSecurityConverterFromSecurityManager(config);
			Hashtable map = (Hashtable) conv.unmarshal(getConfigFile("security-manager.xml",
					NameAndPathUtil.getPathWithEndingSeparator(config.baseSecurityConfigurationDirectory)));
			Domain d = (Domain) map.get(name);
			Domain.addDomain(d);
			Domain.getDomain(name).createAll();
			d.registerMBean(securityMo.getObjectName());
			return d.getObjectName();
		} catch (Exception e) {
			if (LoggerUtil.logger.isLoggable(JeusMessage_Security._18_LEVEL)) {
				LoggerUtil.logger.log(JeusMessage_Security._18_LEVEL, JeusMessage_Security._18, e);
			}
			return null;
		}
	}

	public void removeDomain(String name) {
		try {
			// The MBean is unregistered before the domain leaves the registry; exceptions are
			// logged and not rethrown.
			Domain d = Domain.getDomain(name);
			d.unregisterMBean();
			Domain.removeDomain(d);
		} catch (Exception e) {
			if (LoggerUtil.logger.isLoggable(JeusMessage_Security._19_LEVEL)) {
				LoggerUtil.logger.log(JeusMessage_Security._19_LEVEL, JeusMessage_Security._19, e);
			}
		}
	}
}
