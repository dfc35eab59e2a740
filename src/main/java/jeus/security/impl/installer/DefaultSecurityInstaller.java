/*
 * Installs and tears down the security services according to the role flags in an Environment. For
 * a master or slave server it fills the shared domain and builds every configured custom domain,
 * each from a per-domain XML file under the base configuration directory when one is found and
 * from built-in service class lists otherwise, then calls createAll on the custom domains before
 * the shared one. For a client it adds client services to the shared domain, chosen by the
 * authentication and management flags. Uninstall destroys services and clears domains, and for
 * servers it also unregisters the SecurityMo MBean that doRegisterMBean created and that addDomain
 * registers new domains under.
 */
package jeus.security.impl.installer;

import java.io.File;
import java.io.FileFilter;
import java.util.Collection;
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
import jeus.security.util.LoggerUtil;
import jeus.security.util.NameAndPathUtil;
import jeus.util.message.JeusMessage_Security;

/**
 * Reads the static Environment from SecurityInstaller.getEnvironment() to pick file names and
 * default services, so its role flags must match the Environment passed to doInstallSecurity.
 */
public class DefaultSecurityInstaller extends SecurityInstaller
{
    /**
     * Looked up inside each domain's own directory when the static Environment has master set; for
     * example base directory /conf and domain D resolve to /conf/D/master.xml.
     */
    public static final String MASTER_SERVER_CONFIG_FILENAME = "master.xml";

    /**
     * Used for every role other than master, including client, because getConfigurationFileName
     * only tests the master flag.
     */
    public static final String SLAVE_SERVER_CONFIG_FILENAME = "slave.xml";

    /**
     * Stays null until doRegisterMBean runs; while null, doUnregisterMBean skips unregistering,
     * and addDomain fails at the registration step after the domain has already been added and
     * created.
     */
    public SecurityMo securityMo = null;

    protected synchronized void doCreate()
        throws ServiceException, jeus.security.base.SecurityException
    {
    }

    public synchronized void doDestroy()
    {
    }

    /**
     * Checks the flags in the order master, slave, client, so an Environment with several flags
     * set is installed in the first matching role; with none set it throws.
     */
    protected void doInstallSecurity( Environment config )
        throws ServiceException, jeus.security.base.SecurityException
    {
        if ( config.master == true )
        {
            installMasterSecurityServer( config );
        }
        else if ( config.slave == true )
        {
            installSlaveSecurityServer( config );
        }
        else if ( config.client == true )
        {
            installSecurityClient( config );
        }
        else
        {
            throw new ServiceException( "Error installing security: none of master, slave or client was set to true in the passed in Environment" );
        }

    }

    /**
     * Fills the Domain.SHARED_DOMAIN singleton rather than registering a new domain: a temporary
     * Domain is built from the SHARED_DOMAIN directory's config file or from defaults, and each of
     * its services is added to the singleton. Services are only added here, not created; the
     * install methods call createAll afterwards.
     */
    private void setupSharedDomain( Environment config )
        throws Exception
    {
        XMLSecurityConverter conv = new XMLSecurityConverter( "SHARED_DOMAIN", "" );

        File configFile = null;

        // getConfigFile throws when the base directory, the domain directory or the file is
        // missing, and each of those cases lands in this catch and falls back to the defaults.
        try
        {
            configFile = getConfigFile( "SHARED_DOMAIN", getConfigurationFileName(),
                                        config.baseSecurityConfigurationDirectory );
        }
        catch ( Exception e )
        {
            // file was not found in the base dir
            // use defaults
        }

        Domain d = null;

        // make the Domain from the configuration file or with defaults
        if ( configFile != null )
        {
            d = ( Domain ) conv.unmarshal( configFile );
        }
        else
        {
            d = makeSharedDomain( "SHARED_DOMAIN", "" );
        }

        // set the shared domain's services to be the same as d's services
        Iterator services = d.getServices().iterator();
        while ( services.hasNext() )
        {
            Domain.SHARED_DOMAIN.addService( ( Service ) services.next() );
        }
    }

    /**
     * The default shared domain holds a single network service: the server socket one when the
     * static Environment is master, otherwise the client socket one.
     */
    private Domain makeSharedDomain( String domainName, String desc )
        throws Exception
    {
        Domain d = new Domain( domainName, desc );

        Environment sc = SecurityInstaller.getEnvironment();

        if ( sc.master )
        {
            d.addService( getService( "jeus.security.impl.network.ServerSocketNetworkService" ) );
        }
        else
        // slave, the only other possibility
        {
            d.addService( getService( "jeus.security.impl.network.ClientSocketNetworkService" ) );
        }

        return d;
    }

    /**
     * Loads the class by name through the caller's class loader and calls its public no-argument
     * constructor; any lookup, construction or cast failure propagates to the install method,
     * which wraps it in a ServiceException.
     */
    private Service getService( String clazz )
        throws Exception
    {
        Service s = ( Service ) ( Class.forName( clazz ).newInstance() );

        return s;
    }

    /**
     * Shared services are added first, then the custom domains are built and created, and only
     * after that is the shared domain created.
     */
    protected void installMasterSecurityServer( Environment config )
        throws ServiceException
    {
        try
        {
            // setup the shared domain from the config file or defaults
            setupSharedDomain( config );

            // make the custom domains
            makeCustomDomains( config );

            // now, create the shared domain
            Domain.SHARED_DOMAIN.createAll();

        }
        catch ( Exception e )
        {
            throw new ServiceException( "Failed starting security service: unexpected exception occured", e );
        }
    }

    /**
     * Runs the same steps as the master install; the role difference comes from
     * getConfigurationFileName and makeSharedDomain, which read the static Environment's master
     * flag.
     */
    protected void installSlaveSecurityServer( Environment config )
        throws ServiceException
    {
        try
        {
            // setup the shared domain from the config file or defaults
            setupSharedDomain( config );

            // make the custom domains
            makeCustomDomains( config );

            // now, create the shared domain
            Domain.SHARED_DOMAIN.createAll();

        }
        catch ( Exception e )
        {
            throw new ServiceException( "Failed starting security service: unexpected exception occured", e );
        }
    }

    /**
     * Makes two passes over config.domains: the first registers every Domain, the second calls
     * createAll on each, because, as noted below, all domain and service instances must exist
     * before any create runs. An empty array registers nothing, and a null one throws
     * NullPointerException, which the install method wraps.
     */
    private void makeCustomDomains( Environment config )
        throws Exception
    {
        for ( int i = 0; i < config.domains.length; i++ )
        {
            XMLSecurityConverter conv = new XMLSecurityConverter( config.domains[i], "" );

            File configFile = null;

            try
            {
                configFile = getConfigFile( config.domains[i], getConfigurationFileName(),
                                            config.baseSecurityConfigurationDirectory );
            }
            catch ( Exception e )
            {
                // file was not found in the base dir
                // use defaults
            }

            Domain d = null;

            // make the Domain from the configuration file or with defaults
            if ( configFile != null )
            {
                d = ( Domain ) conv.unmarshal( configFile );
            }
            else
            {
                d = makeCustomDomain( config.domains[i], "" );
            }

            Domain.addDomain( d );
        }

        // now, create the services for each domain
        // at this point, we have instances of the domain in the base structure
        //  but the call to create() hasn't been made yet.  But before that can
        //  be done, all instances of domain and service must exist.
        for ( int i = 0; i < config.domains.length; i++ )
        {
            Domain.getDomain( config.domains[i] ).createAll();
        }
    }

    /**
     * Default services for a custom domain with no config file: login, authentication, password
     * verification, an authentication repository, authorization and an authorization repository,
     * added in that order.
     */
    private Domain makeCustomDomain( String domainName, String desc )
        throws Exception
    {
        Domain d = new Domain( domainName, desc );

        Environment sc = SecurityInstaller.getEnvironment();

        if ( sc.master )
        {
            d.addService( getService( "jeus.security.impl.login.JeusServerLoginService" ) );
            d.addService( getService( "jeus.security.impl.atn.DefaultAuthenticationService" ) );
            d.addService( getService( "jeus.security.impl.verification.PasswordVerificationService" ) );
            d.addService( getService( "jeus.security.impl.atnrep.XMLPersistedDistributedMemoryAuthenticationRepositoryService" ) );
            d.addService( getService( "jeus.security.impl.azn.DefaultAuthorizationService" ) );
            d.addService( getService( "jeus.security.impl.aznrep.XMLPersistedDistributedMemoryAuthorizationRepositoryService" ) );
        }
        // slave, the only other possibility
        else
        {
            d.addService( getService( "jeus.security.impl.login.JeusServerLoginService" ) );
            d.addService( getService( "jeus.security.impl.atn.DefaultAuthenticationService" ) );
            d.addService( getService( "jeus.security.impl.verification.PasswordVerificationService" ) );
            d.addService( getService( "jeus.security.impl.atnrep.XMLPersistedDistributedMemoryAuthenticationRepositoryService" ) );
            d.addService( getService( "jeus.security.impl.azn.DefaultAuthorizationService" ) );
            d.addService( getService( "jeus.security.impl.aznrep.XMLPersistedDistributedMemoryAuthorizationRepositoryService" ) );
        }

        return d;
    }

    /**
     * Reads the static Environment, not the one passed to install, so any non-master role gets
     * slave.xml.
     */
    private String getConfigurationFileName()
    {
        Environment sc = SecurityInstaller.getEnvironment();

        if ( sc.master )
        {
            return MASTER_SERVER_CONFIG_FILENAME;
        }
        else
        {
            return SLAVE_SERVER_CONFIG_FILENAME;
        }
    }

    /**
     * Resolves baseDir/domainName/filename by matching exact, case-sensitive names among directory
     * entries and throws a ServiceException at the first missing level. The install paths treat
     * that throw as a cue to use defaults, while addDomain treats it as failure.
     */
    private File getConfigFile( final String domainName, final String filename, String baseDir )
        throws ServiceException
    {
        File dir = new File( NameAndPathUtil.getPathWithEndingSeparator( baseDir ) );

        if ( !dir.exists() )
        {
            throw new ServiceException( "Error starting security system: the base security configuration " +
                                        "directory " + baseDir + " does not exist" );
        }

        // Accepts only directories whose name equals domainName, so a regular file with the
        // domain's name is ignored.
        File[] dirs = dir.listFiles( new FileFilter()
        {
            public boolean accept( File file )
            {
                return file.isDirectory() && file.getName().equals( domainName );
            }
        } );

        if ( dirs.length == 0 )
        {
            //			use defaults
            throw new ServiceException( "Error starting security system: the configuration directory " + "for domain " +
                                        domainName + " not found" );
        }

        File domainDir = dirs[0];

        // Accepts only regular files named filename, so a subdirectory called master.xml does not
        // match.
        File[] configFiles = domainDir.listFiles( new FileFilter()
        {
            public boolean accept( File file )
            {
                return file.isFile() && file.getName().equals( filename );
            }
        } );

        if ( configFiles == null || configFiles.length == 0 )
        {
            // no probs, use defaults
            throw new ServiceException( "Error starting security system: security configuration file " + filename +
                                        " for domain " + domainName + " does not exist" );
        }

        return configFiles[0];
    }

    /**
     * Builds the shared domain from two flags: either flag adds the client socket network service;
     * a password subject factory is always added; local authentication adds login, authentication
     * and validation, and otherwise a no-auth login is added; management adds the repository and
     * authorization services, plus authentication and validation when those were not added
     * already. For example, management true and local false gives network, subject factory,
     * no-auth login, authentication, validation, authentication repository, authorization and
     * authorization repository.
     */
    protected void installSecurityClient( Environment config )
        throws ServiceException, jeus.security.base.SecurityException
    {
        ClientSocketNetworkService csns = null;

        if ( config.requiresSecurityManagement || config.requiresLocalAuthentication )
        {
            csns = new ClientSocketNetworkService();
            Domain.SHARED_DOMAIN.addService( csns );
        }

        Domain.SHARED_DOMAIN.addService( new PasswordSubjectFactoryService() );

        if ( config.requiresLocalAuthentication )
        {
            Domain.SHARED_DOMAIN.addService( new ClientLoginService() );
            Domain.SHARED_DOMAIN.addService( new ClientAuthenticationService() );
            Domain.SHARED_DOMAIN.addService( new ClientSubjectValidationService() );
        }
        else
        // authentication is not required, skip authn and credentials validation
        {
            Domain.SHARED_DOMAIN.addService( new NoAuthClientLoginService() );
        }

        if ( config.requiresSecurityManagement )
        {
            // only install these services if authentication and validation have not been previously added
            if ( !config.requiresLocalAuthentication )
            {
                Domain.SHARED_DOMAIN.addService( new ClientAuthenticationService() );
                Domain.SHARED_DOMAIN.addService( new ClientSubjectValidationService() );
            }

            Domain.SHARED_DOMAIN.addService( new ClientAuthenticationRepositoryService() );
            Domain.SHARED_DOMAIN.addService( new ClientAuthorizationService() );
            Domain.SHARED_DOMAIN.addService( new ClientAuthorizationRepositoryService() );
        }

        // Each client domain gets at most one service, the subject factory class at the same index
        // in clientSubjectFactoryServiceClassnames; a null or shorter array, or a null entry,
        // leaves that domain empty. For example, domains {A, B} with class names {X} give A an X
        // instance and leave B with no services.
        for ( int i = 0; i < config.domains.length; i++ )
        {
            Domain d = new Domain( config.domains[i] );

            if ( ( config.clientSubjectFactoryServiceClassnames != null ) &&
                 ( config.clientSubjectFactoryServiceClassnames.length > i ) &&
                 ( config.clientSubjectFactoryServiceClassnames[i] != null ) )
            {
                String csms = config.clientSubjectFactoryServiceClassnames[i];

                if ( csms != null )
                {
                    String cName = csms;

                    Service s = null;

                    // instantiate the service, if the name is valid
                    if ( cName != null )
                    {
                        try
                        {
                            // A class that cannot be loaded, constructed or cast to Service aborts
                            // the whole client install with a ServiceException.
                            s = ( Service ) ( Class.forName( cName ).newInstance() );
                        }
                        catch ( Exception e )
                        {
                            throw new ServiceException(
                                    "Failed to install security system: error while loading a ClientSubjectMakerService",
                                    e );
                        }

                        d.addService( s );
                    }
                }
            }

            Domain.addDomain( d );
        }

        // Custom domains are created before the shared domain, the same order the server path
        // uses.
        for ( int i = 0; i < config.domains.length; i++ )
        {
            Domain.getDomain( config.domains[i] ).createAll();
        }

        Domain.SHARED_DOMAIN.createAll();
    }

    /**
     * Master and slave both take the server path; everything else, including an Environment with
     * no role flag, takes the client path.
     */
    public synchronized void doUninstallSecurity()
    {
        Environment config = SecurityInstaller.getEnvironment();

        if ( config.master || config.slave )
        {
            this.uninstallSecurityServer( config );
        }
        else
        {
            this.uninstallSecurityClient();
        }
    }

    /**
     * Unregisters the MBean first, then destroys each custom domain and the shared domain, clears
     * the domain registry, and only then clears each domain's services. Because a domain is added
     * to removed before destroyAll runs, a domain whose destroy throws still has its services
     * cleared.
     */
    protected void uninstallSecurityServer( Environment config )
    {
        this.doUnregisterMBean();

        // tell Domain that these are no longer valid or active
        Domain.clearCurrentDomains();

        Collection removed = new Vector();

        // iterate over a copy: destroyAll may modify the collection
        // returned by Domain.getDomains()
        Vector ds = new Vector();
        ds.addAll( Domain.getDomains() );
        // Appended after the custom domains, so the shared domain is destroyed last.
        ds.add( Domain.SHARED_DOMAIN );

        Iterator domains = ds.iterator();

        while ( domains.hasNext() )
        {
            try
            {
                Domain d = ( Domain ) domains.next();

                removed.add( d );

                d.destroyAll();
            }
            catch ( Exception e )
            {
                //do nothing...
            }
        }

        // now, remove all the domains
        Domain.clearDomains();

        Iterator removedDomains = removed.iterator();

        while ( removedDomains.hasNext() )
        {
            Domain d = ( Domain ) removedDomains.next();

            d.clearServices();
        }

    }

    /**
     * Unlike the server path, this iterates Domain.getDomains() directly, clears each domain's
     * services right after destroying it, does not unregister the MBean, and handles the shared
     * domain after the registry is cleared.
     */
    protected void uninstallSecurityClient()
    {
        // invalidate all current domains
        Domain.clearCurrentDomains();

        Iterator domains = Domain.getDomains().iterator();

        while ( domains.hasNext() )
        {
            try
            {
                Domain d = ( Domain ) domains.next();

                d.destroyAll();

                d.clearServices();
            }
            catch ( Exception e )
            {
                //don't care about errors at this time
            }
        }

        // destroy all domains
        Domain.clearDomains();

        // destroy the shared domain
        Domain.SHARED_DOMAIN.destroyAll();
        Domain.SHARED_DOMAIN.clearServices();
    }

    /**
     * Creates the SecurityMo under parent, passing this installer, and registers each domain from
     * Domain.getDomains() under its object name; each domain registers its own services. An
     * InstanceAlreadyExistsException is only logged.
     */
    public void doRegisterMBean( ObjectName parent )
    {
        try
        {
            securityMo = ( SecurityMo ) SecurityMo.createMBean( "SecurityService", parent, this );

            // register domains
            Iterator domains = Domain.getDomains().iterator();

            while ( domains.hasNext() )
            {
                Domain d = ( Domain ) domains.next();
                // this domain will register all of its services
                d.registerMBean( securityMo.getObjectName() );
            }
        }
        catch ( InstanceAlreadyExistsException e )
        {
            if ( LoggerUtil.logger.isLoggable( JeusMessage_Security._7_LEVEL ) )
            {
                LoggerUtil.logger.log( JeusMessage_Security._7_LEVEL, JeusMessage_Security._7, e );
            }
        }
    }

    /**
     * Wraps destroyMBean between a code-subject login and a logout; any exception from these calls
     * is logged and not rethrown.
     */
    private void doUnregisterMBean()
    {
        try
        {
            if ( securityMo != null )
            {
                // get administrative privileges...
                LoginService.loginCodeSubject();
                // unregister self, the security mbean...
                securityMo.destroyMBean();

                // relinquish those priveleges
                LoginService.logout();
            }
        }
        catch ( Exception e )
        {	
            if ( LoggerUtil.logger.isLoggable( JeusMessage_Security._8_LEVEL ) )
            {
                LoggerUtil.logger.log( JeusMessage_Security._8_LEVEL, JeusMessage_Security._8, e );
            }
        }
    }

    /**
     * Adds one domain at runtime by reading its config file from a fresh Environment's base
     * directory, registering and creating the domain, and then registering its MBean under
     * securityMo. Unlike install, there is no default fallback: a missing file or any other
     * failure is logged and null is returned; on success it returns the domain's object name.
     */
    public String addDomain( String name )
    {
        try
        {
            Environment config = new Environment();

            XMLSecurityConverter conv = new XMLSecurityConverter( name, "" );

            Domain d = ( Domain ) conv.unmarshal( getConfigFile( name, getConfigurationFileName(),
                                                                 config.baseSecurityConfigurationDirectory ) );

            Domain.addDomain( d );
            // Looked up by name after adding, so createAll runs on the instance held in the
            // registry.
            Domain.getDomain( name ).createAll();

            d.registerMBean( securityMo.getObjectName() );

            return d.getObjectName();
        }
        catch ( Exception e )
        {
            if ( LoggerUtil.logger.isLoggable( JeusMessage_Security._18_LEVEL ) )
            {
                LoggerUtil.logger.log( JeusMessage_Security._18_LEVEL, JeusMessage_Security._18, e );
            }

            return null;
        }
    }

    /**
     * Unregisters the domain's MBean before removing it from the registry; any failure, including
     * a name with no domain, is only logged.
     */
    public void removeDomain( String name )
    {
        try
        {
            Domain d = Domain.getDomain( name );

            d.unregisterMBean();

            Domain.removeDomain( d );
        }
        catch ( Exception e )
        {
            if ( LoggerUtil.logger.isLoggable( JeusMessage_Security._19_LEVEL ) )
            {
                LoggerUtil.logger.log( JeusMessage_Security._19_LEVEL, JeusMessage_Security._19, e );
            }
        }
    }
}
