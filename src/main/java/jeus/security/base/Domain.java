package jeus.security.base;

import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.management.InstanceAlreadyExistsException;
import javax.management.ObjectName;

import jeus.management.j2ee.security.SecurityDomainMo;
import jeus.security.impl.login.JeusSecurityConfiguration;
import jeus.security.resource.CacheInfo;
import jeus.security.spi.LoginService;
import jeus.security.spi.SecurityInstaller;

/**
 * A security domain: a named set of security services (login, authentication, authorization,
 * repositories, ...). Services that no domain holds are looked up in {@link #SHARED_DOMAIN}.
 * <p>
 * The current domain of a thread is the one last set by {@link #setCurrentDomain(String)} and
 * not yet unset; without one it is the domain of the subject logged in on the thread, and
 * without that the default domain of the environment.
 */
public class Domain {
    public static final String SHARED_DOMAIN_NAME = "SHARED_DOMAIN";

    public static final String DEFAULT_APPLICATION_DOMAIN_NAME = "DEFAULT_APPLICATION_DOMAIN";

    /** The services shared by all domains, such as the network service. */
    public static final Domain SHARED_DOMAIN = new Domain(SHARED_DOMAIN_NAME, "services shared by all domains");

    private static final Map domains = Collections.synchronizedMap(new LinkedHashMap());

    private static final Map codeSubjects = new Hashtable();

    private static final Map anonymousSubjects = new Hashtable();

    private static final ThreadLocal currentDomains = new ThreadLocal() {
        protected Object initialValue() {
            return new LinkedList();
        }
    };

    /** The management bean of this domain, set by {@link #registerMBean(ObjectName)}. */
    public SecurityDomainMo securityDomainMo;

    private final String name;

    private final String description;

    private final List services = Collections.synchronizedList(new ArrayList());

    private CacheInfo cacheInfo = new CacheInfo(20, 100, 1800000L);

    private final JeusSecurityConfiguration loginConfig = new JeusSecurityConfiguration();

    private KeyStore keyStore;

    private KeyStore trustStore;

    private String policyClassName;

    private String userPrincipalClassName;

    private String rolePrincipalClassName;

    private boolean enableDigistService = false;

    private boolean enableClientCertService = false;

    public Domain(String name) {
        this(name, "");
    }

    public Domain(String name, String description) {
        this.name = name;
        this.description = description;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    // ---------------------------------------------------------------- services

    public void addService(Service service) {
        services.add(service);
        service.setDomain(this);
    }

    public void removeService(Service service) {
        services.remove(service);
    }

    public Collection getServices() {
        synchronized (services) {
            return new ArrayList(services);
        }
    }

    /**
     * The services of the given type in this domain, or in the shared domain if this domain has
     * none.
     */
    public List getServices(Class type) {
        List result = new ArrayList();
        for (Iterator iter = getServices().iterator(); iter.hasNext();) {
            Service s = (Service) iter.next();
            if (type.isAssignableFrom(s.getType()) || type.isInstance(s)) {
                result.add(s);
            }
        }
        if (result.isEmpty() && this != SHARED_DOMAIN) {
            return SHARED_DOMAIN.getServices(type);
        }
        return result;
    }

    /**
     * The service of the given type of this domain or of the shared domain.
     */
    public Service getOneService(Class type) throws ServiceException {
        List list = getServices(type);
        if (list.isEmpty()) {
            throw new ServiceException("Failed to find a service: the domain " + name
                    + " and the shared domain have no service of type " + type.getName());
        }
        return (Service) list.get(0);
    }

    public void clearServices() {
        services.clear();
    }

    /**
     * Creates every service of this domain, in the order they were added.
     */
    public void createAll() throws ServiceException, SecurityException {
        for (Iterator iter = getServices().iterator(); iter.hasNext();) {
            ((Service) iter.next()).create();
        }
    }

    /**
     * Destroys the services in the reverse order of their creation.
     */
    public void destroyAll() {
        List list = new ArrayList(getServices());
        Collections.reverse(list);
        for (Iterator iter = list.iterator(); iter.hasNext();) {
            ((Service) iter.next()).destroy();
        }
    }

    // ---------------------------------------------------------------- domain registry

    public static void addDomain(Domain domain) {
        domains.put(domain.getName(), domain);
    }

    public static Domain getDomain(String name) throws ServiceException {
        Domain d = findDomain(name);
        if (d == null) {
            throw new ServiceException("Failed to find a security domain: the domain " + name + " does not exist");
        }
        return d;
    }

    private static Domain findDomain(String name) {
        if (name == null) {
            return null;
        }
        if (name.equals(SHARED_DOMAIN_NAME)) {
            return SHARED_DOMAIN;
        }
        return (Domain) domains.get(name);
    }

    public static void removeDomain(Domain domain) {
        domains.remove(domain.getName());
    }

    public static Collection getDomains() {
        synchronized (domains) {
            return new ArrayList(domains.values());
        }
    }

    public static void clearDomains() {
        domains.clear();
        codeSubjects.clear();
        anonymousSubjects.clear();
    }

    // ---------------------------------------------------------------- current domain

    public static void setCurrentDomain(String name) {
        ((LinkedList) currentDomains.get()).addLast(name);
    }

    public static void unsetCurrentDomain() {
        LinkedList stack = (LinkedList) currentDomains.get();
        if (!stack.isEmpty()) {
            stack.removeLast();
        }
    }

    /**
     * Forgets the current domains set on this thread.
     */
    public static void clearCurrentDomains() {
        ((LinkedList) currentDomains.get()).clear();
    }

    /**
     * The name of the current domain; see the class comment.
     */
    public static String getCurrentDomainName() {
        LinkedList stack = (LinkedList) currentDomains.get();
        if (!stack.isEmpty()) {
            return (String) stack.getLast();
        }
        Subject subject = LoginService.peekCurrentSubject();
        if (subject != null && subject.getDomainName() != null) {
            return subject.getDomainName();
        }
        Environment env = SecurityInstaller.getEnvironment();
        return env == null ? null : env.defaultDomainName;
    }

    /**
     * The current domain; a name no domain is registered under gives the shared domain.
     */
    public static Domain getCurrentDomain() {
        Domain d = findDomain(getCurrentDomainName());
        return d == null ? SHARED_DOMAIN : d;
    }

    // ---------------------------------------------------------------- special subjects

    public static Subject getCodeSubject(String domainName) {
        synchronized (codeSubjects) {
            Subject s = (Subject) codeSubjects.get(domainName);
            if (s == null) {
                s = new CodeSubject(domainName);
                codeSubjects.put(domainName, s);
            }
            return s;
        }
    }

    public static Subject getAnonymousSubject(String domainName) {
        synchronized (anonymousSubjects) {
            Subject s = (Subject) anonymousSubjects.get(domainName);
            if (s == null) {
                s = new AnonymousSubject(domainName);
                anonymousSubjects.put(domainName, s);
            }
            return s;
        }
    }

    // ---------------------------------------------------------------- settings

    public CacheInfo getCacheInfo() {
        return cacheInfo;
    }

    public void setCacheInfo(CacheInfo cacheInfo) {
        this.cacheInfo = cacheInfo;
    }

    /** The JAAS login configuration the login modules of this domain are read from. */
    public JeusSecurityConfiguration getLoginConfig() {
        return loginConfig;
    }

    /** The policy class of the custom policy repository of the domain. */
    public void setPolicyClassName(String policyClassName) {
        this.policyClassName = policyClassName;
    }

    public void setUserPrincipalClassName(String userPrincipalClassName) {
        this.userPrincipalClassName = userPrincipalClassName;
    }

    public void setRolePrincipalClassName(String rolePrincipalClassName) {
        this.rolePrincipalClassName = rolePrincipalClassName;
    }

    /** The key store of the certificates and keys of the domain's users, null if none is set. */
    public KeyStore getKeyStore() {
        return keyStore;
    }

    public void setKeyStore(KeyStore keyStore) {
        this.keyStore = keyStore;
    }

    /** The store of the certificates the domain trusts, null if none is set. */
    public KeyStore getTrustStore() {
        return trustStore;
    }

    public void setTrustStore(KeyStore trustStore) {
        this.trustStore = trustStore;
    }

    public boolean isEnableDigistService() {
        return enableDigistService;
    }

    public void setEnableDigistService(boolean enable) {
        this.enableDigistService = enable;
    }

    public boolean isEnableClientCertService() {
        return enableClientCertService;
    }

    public void setEnableClientCertService(boolean enable) {
        this.enableClientCertService = enable;
    }

    // ---------------------------------------------------------------- management

    /**
     * Registers the domain bean under the parent, then the beans of the services of this domain
     * under the domain bean.
     */
    public void registerMBean(ObjectName parent) {
        try {
            securityDomainMo = (SecurityDomainMo) SecurityDomainMo.createMBean(name, parent, this);
        } catch (InstanceAlreadyExistsException e) {
            return;
        }
        ObjectName me = securityDomainMo.getObjectName();
        for (Iterator iter = getServices().iterator(); iter.hasNext();) {
            ((Service) iter.next()).registerMBean(me);
        }
    }

    public void unregisterMBean() {
        if (securityDomainMo != null) {
            securityDomainMo.destroyMBean();
            securityDomainMo = null;
        }
    }

    /** The object name of the domain bean, null before registration. */
    public String getObjectName() {
        return securityDomainMo == null ? null : securityDomainMo.getobjectName();
    }

    public String toString() {
        return "Domain " + name;
    }
}
