/*
 * Defines the abstract certificate-mapping security service, which answers lookups of X.509
 * certificates, private keys, secret keys and subject names held in the domain's key store and
 * trust store. Each public static method first checks that security is installed, then finds the
 * domain's single service registered under this class, casts it, and hands the call to the
 * matching abstract do* method that a concrete subclass implements. The instance side builds five
 * lookup maps and captures both stores in doCreate, and doDestroy empties the maps, so doCreate
 * must run before doDestroy or any use of the maps. The static facades read only
 * Domain.getCurrentDomain(), not the instance's own domain.
 */
package jeus.security.impl.atn;

import java.math.BigInteger;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.Principal;
import java.security.PrivateKey;
import java.security.UnrecoverableKeyException;
import java.security.cert.X509Certificate;
import java.util.HashMap;
import java.util.Map;

import javax.management.ObjectName;

import jeus.security.base.Domain;
import jeus.security.base.SKI;
import jeus.security.base.SecurityException;
import jeus.security.base.Service;
import jeus.security.base.ServiceException;
import jeus.security.resource.ResourcePermission;
import jeus.security.resource.SecretKeyInfo;
import jeus.security.spi.SecurityInstaller;

/**
 * Subclasses supply every lookup by implementing the abstract do* methods; the static methods are
 * the entry points callers use, so a new lookup needs both a static facade here and an abstract
 * hook for implementations.
 */
public abstract class UserCertMappingService extends Service {
    /**
     * Permission whose name is this class's fully qualified name and whose action is "X509API".
     * Static fields initialize in textual order, so userCertMappingServiceClass is still null here
     * and classForName resolves and stores it; the declaration at the bottom has no initializer,
     * so that stored value is kept.
     */
    public static final ResourcePermission USER_CERT_MAPPING_PERMISSION = new ResourcePermission((UserCertMappingService.userCertMappingServiceClass == null ? (UserCertMappingService.userCertMappingServiceClass = classForName("jeus.security.impl.atn.UserCertMappingService")) : UserCertMappingService.userCertMappingServiceClass).getName(), "X509API");

    /**
     * Raw-typed maps shared with subclasses: created empty in doCreate and emptied in doDestroy;
     * this class never adds entries itself, so what they hold is set by the implementation.
     */
    protected Map keyStoreToCertMap;
    protected Map trustStoreToCertMap;
    protected Map userCertMap;
    protected Map certUserMap;
    /**
     * Exposed directly through getPrivateKeyMap and setPrivateKeyMap, so whatever map is set here
     * is the one doDestroy clears.
     */
    protected Map privateKeyMap;
    /**
     * Captured once in doCreate from this service's own domain; doDestroy leaves these references
     * in place.
     */
    protected KeyStore keyStore;
    protected KeyStore trustStore;

    /**
     * Fresh HashMaps on each call, so calling doCreate again drops any previous entries rather
     * than merging with them.
     */
    protected void doCreate() throws ServiceException, SecurityException {
        keyStoreToCertMap = new HashMap();
        trustStoreToCertMap = new HashMap();
        privateKeyMap = new HashMap();
        userCertMap = new HashMap();
        certUserMap = new HashMap();

        // Stores come from getDomain(), the domain the service belongs to, while the static
        // getKeyStore and getTrustStore below ask Domain.getCurrentDomain() instead.
        keyStore = getDomain().getKeyStore();
        trustStore = getDomain().getTrustStore();
    }

    /**
     * Assumes doCreate has run: if it has not, the maps are still null and the first clear()
     * throws NullPointerException.
     */
    protected void doDestroy() {
        keyStoreToCertMap.clear();
        trustStoreToCertMap.clear();
        privateKeyMap.clear();
        userCertMap.clear();
        certUserMap.clear();
    }

	/**
	 * Registers nothing; the parent name is ignored.
	 */
	public void doRegisterMBean(ObjectName parent) {

	}

    /**
     * Returns the live map, not a copy, so callers' changes are seen by the service and are wiped
     * by doDestroy.
     */
    public Map getPrivateKeyMap() {
        return privateKeyMap;
    }

    /**
     * Replaces the map reference; passing null would make doDestroy fail on its clear() call.
     */
    public void setPrivateKeyMap(Map privateKeyMap) {
        this.privateKeyMap = privateKeyMap;
    }

    /**
     * Returns null when security is not installed, so callers must treat null as "no store
     * available" rather than as an error.
     */
    public static KeyStore getTrustStore() throws ServiceException {
        if (!SecurityInstaller.isSecurityInstalled()) return null;

        return Domain.getCurrentDomain().getTrustStore();
    }

    public static KeyStore getKeyStore() throws ServiceException {
        if (!SecurityInstaller.isSecurityInstalled()) return null;
        
        return Domain.getCurrentDomain().getKeyStore();
    }

    /**
     * Pattern shared by the static lookups: bail out with null if security is not installed, fetch
     * the one service registered under this class from the current domain, cast it, and delegate.
     * The cast relies on the registered instance being a subclass of this type.
     */
    public static X509Certificate getCertInTrustStore(Principal subjectDN) throws SecurityException, ServiceException {
        if (!SecurityInstaller.isSecurityInstalled()) return null;

        Service service = Domain.getCurrentDomain().getOneService(userCertMappingServiceClass == null ? (userCertMappingServiceClass = classForName("jeus.security.impl.atn.UserCertMappingService")) : userCertMappingServiceClass);
        UserCertMappingService certMappingService = (UserCertMappingService) service;
        try {
            return certMappingService.doGetCertInTrustStore(subjectDN);
        } catch (Exception e) {
            throw new ServiceException(e.getMessage(), e);
        }
    }

    /**
     * Same flow as the subject-DN lookup, keyed by SKI; the abstract hook may throw any Exception,
     * so this catch is broad.
     */
    public static X509Certificate getCertInTrustStore(SKI ski) throws SecurityException, ServiceException {
        if (!SecurityInstaller.isSecurityInstalled()) return null;

        Service service = Domain.getCurrentDomain().getOneService(userCertMappingServiceClass == null ? (userCertMappingServiceClass = classForName("jeus.security.impl.atn.UserCertMappingService")) : userCertMappingServiceClass);
        UserCertMappingService certMappingService = (UserCertMappingService) service;
        try {
            return certMappingService.doGetCertInTrustStore(ski);
        } catch (Exception e) {
            throw new ServiceException(e.getMessage(), e);
        }
    }

    /**
     * Issuer-plus-serial lookup; only KeyStoreException is declared by the hook, so only that is
     * wrapped here.
     */
    public static X509Certificate getCertInTrustStore(Principal issuerDN, BigInteger serialNumber) throws SecurityException, ServiceException {
        if (!SecurityInstaller.isSecurityInstalled()) return null;

        Service service = Domain.getCurrentDomain().getOneService(userCertMappingServiceClass == null ? (userCertMappingServiceClass = classForName("jeus.security.impl.atn.UserCertMappingService")) : userCertMappingServiceClass);
        UserCertMappingService certMappingService = (UserCertMappingService) service;
        try {
            return certMappingService.doGetCertInTrustStore(issuerDN, serialNumber);
        } catch (KeyStoreException e) {
            throw new ServiceException(e.getMessage(), e);
        }
    }

    /**
     * Implementations return the trust-store certificate for the given subject; what they return
     * when none matches is up to the subclass.
     */
    public abstract X509Certificate doGetCertInTrustStore(Principal subjectDN) throws KeyStoreException;

    public abstract X509Certificate doGetCertInTrustStore(SKI ski) throws Exception;

    public abstract X509Certificate doGetCertInTrustStore(Principal issuerDN, BigInteger serialNumber) throws KeyStoreException;

    /**
     * Key-store counterpart of the trust-store lookups above, with the same null return when
     * security is not installed.
     */
    public static X509Certificate getCertInKeyStore(Principal subjectDN) throws ServiceException, SecurityException {
        if (!SecurityInstaller.isSecurityInstalled()) return null;

        Service service = Domain.getCurrentDomain().getOneService(userCertMappingServiceClass == null ? (userCertMappingServiceClass = classForName("jeus.security.impl.atn.UserCertMappingService")) : userCertMappingServiceClass);
        UserCertMappingService certMappingService = (UserCertMappingService) service;
        try {
            return certMappingService.doGetCertInKeyStore(subjectDN);
        } catch (KeyStoreException e) {
            throw new ServiceException(e.getMessage(), e);
        }
    }

    public static X509Certificate getCertInKeyStore(SKI ski) throws SecurityException, ServiceException {
        if (!SecurityInstaller.isSecurityInstalled()) return null;

        Service service = Domain.getCurrentDomain().getOneService(userCertMappingServiceClass == null ? (userCertMappingServiceClass = classForName("jeus.security.impl.atn.UserCertMappingService")) : userCertMappingServiceClass);
        UserCertMappingService certMappingService = (UserCertMappingService) service;
        try {
            return certMappingService.doGetCertInKeyStore(ski);
        } catch (Exception e) {
            throw new ServiceException(e.getMessage(), e);
        }
    }

    public static X509Certificate getCertInKeyStore(Principal issuerDN, BigInteger serialNumber) throws ServiceException, SecurityException {
        if (!SecurityInstaller.isSecurityInstalled()) return null;

        Service service = Domain.getCurrentDomain().getOneService(userCertMappingServiceClass == null ? (userCertMappingServiceClass = classForName("jeus.security.impl.atn.UserCertMappingService")) : userCertMappingServiceClass);
        UserCertMappingService certMappingService = (UserCertMappingService) service;
        try {
            return certMappingService.doGetCertInKeyStore(issuerDN, serialNumber);
        } catch (KeyStoreException e) {
            throw new ServiceException(e.getMessage(), e);
        }
    }

    public abstract X509Certificate doGetCertInKeyStore(Principal subjectDN) throws KeyStoreException;

    public abstract X509Certificate doGetCertInKeyStore(SKI ski) throws Exception;

    public abstract X509Certificate doGetCertInKeyStore(Principal issuerDN, BigInteger serialNumber) throws KeyStoreException;

    /**
     * Unlike the certificate lookups, the private-key facades do not wrap exceptions: key-store,
     * algorithm and key-recovery failures reach the caller unchanged.
     */
    public static PrivateKey getPrivateKey(Principal subjectDN) throws ServiceException, SecurityException, NoSuchAlgorithmException, UnrecoverableKeyException, KeyStoreException {
        if (!SecurityInstaller.isSecurityInstalled()) return null;

        Service service = Domain.getCurrentDomain().getOneService(userCertMappingServiceClass == null ? (userCertMappingServiceClass = classForName("jeus.security.impl.atn.UserCertMappingService")) : userCertMappingServiceClass);
        UserCertMappingService certMappingService = (UserCertMappingService) service;
        return certMappingService.doGetPrivateKey(subjectDN);
    }

    /**
     * Declares throws Exception because the SKI-based hook does; callers must handle any checked
     * exception.
     */
    public static PrivateKey getPrivateKey(SKI ski) throws Exception, SecurityException {
        if (!SecurityInstaller.isSecurityInstalled()) return null;

        Service service = Domain.getCurrentDomain().getOneService(userCertMappingServiceClass == null ? (userCertMappingServiceClass = classForName("jeus.security.impl.atn.UserCertMappingService")) : userCertMappingServiceClass);
        UserCertMappingService certMappingService = (UserCertMappingService) service;
        return certMappingService.doGetPrivateKey(ski);
    }

    public static PrivateKey getPrivateKey(Principal issuerDN, BigInteger serialNumber) throws ServiceException, SecurityException, NoSuchAlgorithmException, UnrecoverableKeyException, KeyStoreException {
        if (!SecurityInstaller.isSecurityInstalled()) return null;

        Service service = Domain.getCurrentDomain().getOneService(userCertMappingServiceClass == null ? (userCertMappingServiceClass = classForName("jeus.security.impl.atn.UserCertMappingService")) : userCertMappingServiceClass);
        UserCertMappingService certMappingService = (UserCertMappingService) service;
        return certMappingService.doGetPrivateKey(issuerDN, serialNumber);
    }

    /**
     * Implementations look up the private key paired with the subject's certificate.
     */
    public abstract PrivateKey doGetPrivateKey(Principal subjectDN) throws NoSuchAlgorithmException, UnrecoverableKeyException, KeyStoreException, SecurityException, ServiceException;

    public abstract PrivateKey doGetPrivateKey(SKI ski) throws Exception;

    public abstract PrivateKey doGetPrivateKey(Principal issuerDN, BigInteger serialNumber) throws NoSuchAlgorithmException, UnrecoverableKeyException, KeyStoreException, SecurityException, ServiceException;

    /**
     * Returns false when security is not installed, so a false result does not by itself mean the
     * certificate failed validation. The checkRevocation flag is passed to the hook as containCRL.
     */
    public static boolean isValid(X509Certificate cert, boolean checkRevocation) throws ServiceException, SecurityException {
        if (!SecurityInstaller.isSecurityInstalled()) return false;

        Service service = Domain.getCurrentDomain().getOneService(userCertMappingServiceClass == null ? (userCertMappingServiceClass = classForName("jeus.security.impl.atn.UserCertMappingService")) : userCertMappingServiceClass);
        UserCertMappingService certMappingService = (UserCertMappingService) service;
        try {
            return certMappingService.doIsValid(cert, checkRevocation);
        } catch (KeyStoreException e) {
            // Unlike the certificate lookups, a KeyStoreException here is rethrown as jeus
            // SecurityException, not ServiceException.
            throw new SecurityException(e.getMessage(), e);
        }
    }

    /**
     * Implementations decide validity; the boolean selects whether revocation data is considered.
     */
    public abstract boolean doIsValid(X509Certificate cert, boolean containCRL) throws KeyStoreException;

    /**
     * Subject-name lookups: no wrapping is done, so the SKI variant propagates whatever the hook
     * throws, and all variants return null when security is not installed.
     */
    public static String getSubjectInTrustStore(SKI ski) throws Exception, SecurityException {
        if (!SecurityInstaller.isSecurityInstalled()) return null;

        Service service = Domain.getCurrentDomain().getOneService(userCertMappingServiceClass == null ? (userCertMappingServiceClass = classForName("jeus.security.impl.atn.UserCertMappingService")) : userCertMappingServiceClass);
        UserCertMappingService certMappingService = (UserCertMappingService) service;

        return certMappingService.doGetSubjectInTrustStore(ski);
    }

    public static String getSubjectInTrustStore(Principal subjectDN) throws ServiceException, SecurityException {
        if (!SecurityInstaller.isSecurityInstalled()) return null;

        Service service = Domain.getCurrentDomain().getOneService(userCertMappingServiceClass == null ? (userCertMappingServiceClass = classForName("jeus.security.impl.atn.UserCertMappingService")) : userCertMappingServiceClass);
        UserCertMappingService certMappingService = (UserCertMappingService) service;

        return certMappingService.doGetSubjectInTrustStore(subjectDN);
    }

    public static String getSubjectInTrustStore(Principal issuerDN, BigInteger serialNumber) throws ServiceException, SecurityException {
        if (!SecurityInstaller.isSecurityInstalled()) return null;

        Service service = Domain.getCurrentDomain().getOneService(userCertMappingServiceClass == null ? (userCertMappingServiceClass = classForName("jeus.security.impl.atn.UserCertMappingService")) : userCertMappingServiceClass);
        UserCertMappingService certMappingService = (UserCertMappingService) service;

        return certMappingService.doGetSubjectInTrustStore(issuerDN, serialNumber);
    }

    /**
     * Lookup by certificate thumbprint bytes; the array is passed through as given.
     */
    public static String getSubjectInTrustStore(byte[] thumbPrint) throws ServiceException, SecurityException {
        if (!SecurityInstaller.isSecurityInstalled()) return null;

        Service service = Domain.getCurrentDomain().getOneService(userCertMappingServiceClass == null ? (userCertMappingServiceClass = classForName("jeus.security.impl.atn.UserCertMappingService")) : userCertMappingServiceClass);
        UserCertMappingService certMappingService = (UserCertMappingService) service;

        return certMappingService.doGetSubjectInTrustStore(thumbPrint);
    }

    public static String getSubjectInKeyStore(SKI ski) throws Exception, SecurityException {
        if (!SecurityInstaller.isSecurityInstalled()) return null;

        Service service = Domain.getCurrentDomain().getOneService(userCertMappingServiceClass == null ? (userCertMappingServiceClass = classForName("jeus.security.impl.atn.UserCertMappingService")) : userCertMappingServiceClass);
        UserCertMappingService certMappingService = (UserCertMappingService) service;

        return certMappingService.doGetSubjectInKeyStore(ski);
    }

    public static String getSubjectInKeyStore(Principal subjectDN) throws ServiceException, SecurityException {
        if (!SecurityInstaller.isSecurityInstalled()) return null;

        Service service = Domain.getCurrentDomain().getOneService(userCertMappingServiceClass == null ? (userCertMappingServiceClass = classForName("jeus.security.impl.atn.UserCertMappingService")) : userCertMappingServiceClass);
        UserCertMappingService certMappingService = (UserCertMappingService) service;

        return certMappingService.doGetSubjectInKeyStore(subjectDN);
    }

    public static String getSubjectInKeyStore(Principal issuerDN, BigInteger serialNumber) throws ServiceException, SecurityException {
        if (!SecurityInstaller.isSecurityInstalled()) return null;

        Service service = Domain.getCurrentDomain().getOneService(userCertMappingServiceClass == null ? (userCertMappingServiceClass = classForName("jeus.security.impl.atn.UserCertMappingService")) : userCertMappingServiceClass);
        UserCertMappingService certMappingService = (UserCertMappingService) service;

        return certMappingService.doGetSubjectInKeyStore(issuerDN, serialNumber);
    }

    public static String getSubjectInKeyStore(byte[] thumbPrint) throws ServiceException, SecurityException {
        if (!SecurityInstaller.isSecurityInstalled()) return null;

        Service service = Domain.getCurrentDomain().getOneService(userCertMappingServiceClass == null ? (userCertMappingServiceClass = classForName("jeus.security.impl.atn.UserCertMappingService")) : userCertMappingServiceClass);
        UserCertMappingService certMappingService = (UserCertMappingService) service;

        return certMappingService.doGetSubjectInKeyStore(thumbPrint);
    }

    /**
     * The four trust-store subject hooks mirror the four key-store ones below, differing only in
     * which store is searched.
     */
    public abstract String doGetSubjectInTrustStore(SKI ski) throws Exception;

    public abstract String doGetSubjectInTrustStore(Principal subjectDN) throws SecurityException;

    public abstract String doGetSubjectInTrustStore(Principal issuerDN, BigInteger serialNumber) throws SecurityException;

    public abstract String doGetSubjectInTrustStore(byte[] thumbPrint) throws SecurityException;

    public abstract String doGetSubjectInKeyStore(SKI ski) throws Exception;

    public abstract String doGetSubjectInKeyStore(Principal subjectDN) throws SecurityException;

    public abstract String doGetSubjectInKeyStore(Principal issuerDN, BigInteger serialNumber) throws SecurityException;

    public abstract String doGetSubjectInKeyStore(byte[] thumbPrint) throws SecurityException;

    /**
     * Alias-based lookups pass the alias straight to the hook and let KeyStoreException propagate
     * to the caller unwrapped.
     */
    public static X509Certificate getCertInKeyStore(String alias) throws ServiceException, SecurityException, KeyStoreException {
        if (!SecurityInstaller.isSecurityInstalled()) return null;

        Service service = Domain.getCurrentDomain().getOneService(userCertMappingServiceClass == null ? (userCertMappingServiceClass = classForName("jeus.security.impl.atn.UserCertMappingService")) : userCertMappingServiceClass);
        UserCertMappingService certMappingService = (UserCertMappingService) service;

        return certMappingService.doGetCertInKeyStore(alias);
    }

    public static PrivateKey getPrivateKey(String alias) throws ServiceException, SecurityException, NoSuchAlgorithmException, UnrecoverableKeyException, KeyStoreException {
        if (!SecurityInstaller.isSecurityInstalled()) return null;

        Service service = Domain.getCurrentDomain().getOneService(userCertMappingServiceClass == null ? (userCertMappingServiceClass = classForName("jeus.security.impl.atn.UserCertMappingService")) : userCertMappingServiceClass);
        UserCertMappingService certMappingService = (UserCertMappingService) service;

        return certMappingService.doGetPrivateKey(alias);
    }

    public static X509Certificate getCertInTrustStore(String alias) throws ServiceException, SecurityException, KeyStoreException {
        if (!SecurityInstaller.isSecurityInstalled()) return null;

        Service service = Domain.getCurrentDomain().getOneService(userCertMappingServiceClass == null ? (userCertMappingServiceClass = classForName("jeus.security.impl.atn.UserCertMappingService")) : userCertMappingServiceClass);
        UserCertMappingService certMappingService = (UserCertMappingService) service;

        return certMappingService.doGetCertInTrustStore(alias);
    }

    /**
     * Alias-keyed hooks used by the three static alias methods above.
     */
    public abstract X509Certificate doGetCertInKeyStore(String alias) throws KeyStoreException, SecurityException;

    public abstract X509Certificate doGetCertInTrustStore(String alias) throws KeyStoreException, SecurityException;

    public abstract PrivateKey doGetPrivateKey(String alias) throws NoSuchAlgorithmException, UnrecoverableKeyException, KeyStoreException, ServiceException, SecurityException;

    /**
     * Secret-key lookup by key name; returns null when security is not installed, otherwise
     * whatever the implementation returns.
     */
    public static SecretKeyInfo getSecretKeyWithKeyName(String name) throws ServiceException, SecurityException {
        if (!SecurityInstaller.isSecurityInstalled()) return null;

        Service service = Domain.getCurrentDomain().getOneService(userCertMappingServiceClass == null ? (userCertMappingServiceClass = classForName("jeus.security.impl.atn.UserCertMappingService")) : userCertMappingServiceClass);
        UserCertMappingService certMappingService = (UserCertMappingService) service;

        return certMappingService.doGetSecretKeyWithKeyName(name);
    }

    public abstract SecretKeyInfo doGetSecretKeyWithKeyName(String name) throws ServiceException, SecurityException;

    /**
     * Secret-key lookup by the user the key belongs to, following the same delegate-and-return
     * flow as the name lookup.
     */
    public static SecretKeyInfo getSecretKeyWithKeyUser(String user) throws ServiceException, SecurityException {
        if (!SecurityInstaller.isSecurityInstalled()) return null;

        Service service = Domain.getCurrentDomain().getOneService(userCertMappingServiceClass == null ? (userCertMappingServiceClass = classForName("jeus.security.impl.atn.UserCertMappingService")) : userCertMappingServiceClass);
        UserCertMappingService certMappingService = (UserCertMappingService) service;

        return certMappingService.doGetSecretKeyWithKeyUser(user);
    }

    public abstract SecretKeyInfo doGetSecretKeyWithKeyUser(String user) throws ServiceException, SecurityException;

    /**
     * Maps a user id to a user through the implementation; returns null when security is not
     * installed.
     */
    public static String getUserInCert(String userId) throws SecurityException, ServiceException {
        if (!SecurityInstaller.isSecurityInstalled()) return null;

        Service service = Domain.getCurrentDomain().getOneService(userCertMappingServiceClass == null ? (userCertMappingServiceClass = classForName("jeus.security.impl.atn.UserCertMappingService")) : userCertMappingServiceClass);
        UserCertMappingService certMappingService = (UserCertMappingService) service;

        return certMappingService.doGetUserInCert(userId);
    }

    public abstract String doGetUserInCert(String userId) throws SecurityException, ServiceException;

    /**
     * Returns this abstract base class, not the runtime subclass, which is the same key the static
     * methods pass to getOneService, resolving and caching it on first use.
     */
    public Class getType() {
        return userCertMappingServiceClass == null ? (userCertMappingServiceClass = classForName("jeus.security.impl.atn.UserCertMappingService")) : userCertMappingServiceClass;
    }

    /**
     * Turns ClassNotFoundException into an unchecked NoClassDefFoundError with the original
     * exception as its cause, so the cached-class expressions can be used in field initializers
     * and expressions without try blocks.
     */
    static Class classForName(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException x) {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(x);
        }
    }

    // Lazily resolved class of this service, used to look it up in the current domain
    static Class userCertMappingServiceClass;
}
