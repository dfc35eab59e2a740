/*
 * Looks up certificates, private keys and secret keys for the security services. Certificates and
 * private keys come from the inherited keyStore and trustStore; secret keys and per-user aliases
 * come from userCertMap, which doCreate fills from an XML map file when that file exists. Every
 * search by subject, by issuer and serial, by SKI or by SHA-1 thumbprint goes through find with
 * one Match, and the first matching alias is then turned into a certificate or key. Private keys
 * are cached in privateKeyMap by alias, and the lookups differ in which exception type they report
 * failures with.
 */
package jeus.security.impl.atn;

import java.io.File;
import java.math.BigInteger;
import java.security.Key;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.MessageDigest;
import java.security.Principal;
import java.security.PrivateKey;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Map;

import jeus.security.base.SKI;
import jeus.security.base.SecurityException;
import jeus.security.base.ServiceException;
import jeus.security.impl.atnrep.XMLUserCertMapConverter;
import jeus.security.resource.SecretKeyInfo;
import jeus.security.resource.UserCertInfo;
import jeus.security.spi.SecurityInstaller;
import jeus.security.util.NameAndPathUtil;
import jeus.security.util.X509Util;

/**
 * Finds certificates and keys in the key store and trust store of the domain, and the key store
 * entry of each user in the domain's user-cert-map.xml (if there is one).
 */
public class KeyStoreUserCertMappingService extends UserCertMappingService {
    /** A certificate of an entry of the store. */
    private interface Match {
        /**
         * Returning true ends find's search at that entry. A thrown exception leaves find and is
         * translated by its caller.
         */
        boolean matches(X509Certificate cert) throws Exception;
    }

    /**
     * The parent's creation runs first. After it, a missing map file leaves userCertMap untouched,
     * while a file that cannot be read stops creation with a ServiceException.
     */
    protected void doCreate() throws ServiceException, SecurityException {
        super.doCreate();
        String filename = getProperty("filename-user-cert-map");
        if (filename == null) {
            // Without the filename-user-cert-map property, the path joins the base security
            // configuration directory, the domain name and user-cert-map.xml, each directory
            // passed through getPathWithEndingSeparator.
            filename = NameAndPathUtil.getPathWithEndingSeparator(SecurityInstaller.getEnvironment().baseSecurityConfigurationDirectory)
                    + NameAndPathUtil.getPathWithEndingSeparator(getDomain().getName()) + "user-cert-map.xml";
        }
        File file = new File(filename);
        if (file.exists()) {
            try {
                // The keystore-password property, empty by default, is handed to the converter
                // along with the map it fills.
                new XMLUserCertMapConverter(userCertMap, getProperty("keystore-password", "")).unmarshal(file);
            } catch (Exception e) {
                throw new ServiceException("Failed to read the user certificate map " + file.getAbsolutePath(), e);
            }
        }
    }

    /**
     * Walks the aliases in the store's enumeration order and returns the first whose certificate
     * is an X509Certificate the match accepts. Entries with no certificate or another certificate
     * type are skipped. A null store or no hit gives null.
     */
    private static String find(KeyStore store, Match match) throws Exception {
        if (store == null) {
            return null;
        }
        for (Enumeration en = store.aliases(); en.hasMoreElements();) {
            String alias = (String) en.nextElement();
            Certificate c = store.getCertificate(alias);
            if (c instanceof X509Certificate && match.matches((X509Certificate) c)) {
                return alias;
            }
        }
        return null;
    }

    /**
     * A null alias, which find returns on no match, gives null without a store call, so the
     * find-then-cert lookups return null when nothing matches.
     */
    private static X509Certificate cert(KeyStore store, String alias) throws KeyStoreException {
        if (store == null || alias == null) {
            return null;
        }
        Certificate c = store.getCertificate(alias);
        return c instanceof X509Certificate ? (X509Certificate) c : null;
    }

    private static Match bySubject(final Principal subjectDN) {
        return new Match() {
            // Either test suffices: the X.500 name string of getSubjectX500Principal equals the
            // given principal's name, or getSubjectDN equals the principal.
            public boolean matches(X509Certificate cert) {
                return cert.getSubjectX500Principal().getName().equals(subjectDN.getName())
                        || cert.getSubjectDN().equals(subjectDN);
            }
        };
    }

    private static Match byIssuer(final Principal issuerDN, final BigInteger serial) {
        return new Match() {
            public boolean matches(X509Certificate cert) {
                // The serial number must be equal, and the issuer must match in one of the same
                // two ways as the subject in bySubject.
                return cert.getSerialNumber().equals(serial)
                        && (cert.getIssuerX500Principal().getName().equals(issuerDN.getName()) || cert.getIssuerDN().equals(issuerDN));
            }
        };
    }

    private static Match bySKI(final SKI ski) {
        return new Match() {
            public boolean matches(X509Certificate cert) throws Exception {
                // A certificate for which X509Util yields no SKI bytes never matches.
                byte[] id = X509Util.getSKIBytesFromCert(cert);
                return id != null && ski.equals(new SKI(id));
            }
        };
    }

    private static Match byThumbPrint(final byte[] thumbPrint) {
        return new Match() {
            public boolean matches(X509Certificate cert) throws Exception {
                // Compares a fresh SHA-1 digest of the certificate's encoded form byte by byte
                // with the given thumbprint, so a null thumbprint never matches.
                return Arrays.equals(MessageDigest.getInstance("SHA-1").digest(cert.getEncoded()), thumbPrint);
            }
        };
    }

    /**
     * Any failure of find, checked or not, comes out as a SecurityException carrying its message
     * and cause.
     */
    private static String findQuietly(KeyStore store, Match match) throws SecurityException {
        try {
            return find(store, match);
        } catch (Exception e) {
            throw new SecurityException("Failed to search the key store: " + e.getMessage(), e);
        }
    }

    private static KeyStoreException keyStoreException(Exception e) {
        KeyStoreException kse = new KeyStoreException(e.getMessage());
        kse.initCause(e);
        return kse;
    }

    public X509Certificate doGetCertInTrustStore(String alias) throws KeyStoreException {
        return cert(trustStore, alias);
    }

    /**
     * A KeyStoreException passes unchanged and every other exception is wrapped by
     * keyStoreException, so callers only see KeyStoreException. The issuer variant and the key
     * store variants below do the same.
     */
    public X509Certificate doGetCertInTrustStore(Principal subjectDN) throws KeyStoreException {
        try {
            return cert(trustStore, find(trustStore, bySubject(subjectDN)));
        } catch (KeyStoreException e) {
            throw e;
        } catch (Exception e) {
            throw keyStoreException(e);
        }
    }

    /**
     * The SKI searches let any exception from the store or from the SKI extraction through
     * unchanged.
     */
    public X509Certificate doGetCertInTrustStore(SKI ski) throws Exception {
        return cert(trustStore, find(trustStore, bySKI(ski)));
    }

    public X509Certificate doGetCertInTrustStore(Principal issuerDN, BigInteger serialNumber) throws KeyStoreException {
        try {
            return cert(trustStore, find(trustStore, byIssuer(issuerDN, serialNumber)));
        } catch (KeyStoreException e) {
            throw e;
        } catch (Exception e) {
            throw keyStoreException(e);
        }
    }

    public X509Certificate doGetCertInKeyStore(String alias) throws KeyStoreException {
        return cert(keyStore, alias);
    }

    public X509Certificate doGetCertInKeyStore(Principal subjectDN) throws KeyStoreException {
        try {
            return cert(keyStore, find(keyStore, bySubject(subjectDN)));
        } catch (KeyStoreException e) {
            throw e;
        } catch (Exception e) {
            throw keyStoreException(e);
        }
    }

    public X509Certificate doGetCertInKeyStore(SKI ski) throws Exception {
        return cert(keyStore, find(keyStore, bySKI(ski)));
    }

    public X509Certificate doGetCertInKeyStore(Principal issuerDN, BigInteger serialNumber) throws KeyStoreException {
        try {
            return cert(keyStore, find(keyStore, byIssuer(issuerDN, serialNumber)));
        } catch (KeyStoreException e) {
            throw e;
        } catch (Exception e) {
            throw keyStoreException(e);
        }
    }

    /** The key password of the entry from the user certificate map, else the key store password. */
    private char[] keyPassword(String alias) {
        // Takes the key password of the first map entry, in the map's iteration order, whose alias
        // equals the given one.
        for (Iterator iter = userCertMap.values().iterator(); iter.hasNext();) {
            UserCertInfo info = (UserCertInfo) iter.next();
            if (info.getAlias().equals(alias)) {
                return info.getKeyPassword();
            }
        }
        // With no such entry, the keystore-password property, empty by default, is used as the key
        // password.
        return getProperty("keystore-password", "").toCharArray();
    }

    public PrivateKey doGetPrivateKey(String alias) throws java.security.NoSuchAlgorithmException,
            java.security.UnrecoverableKeyException, KeyStoreException, ServiceException, SecurityException {
        if (keyStore == null || alias == null) {
            return null;
        }
        // Cached keys are returned without reading the store again. Only PrivateKey results are
        // cached, so a miss or another key type is looked up again on each call.
        PrivateKey cached = (PrivateKey) privateKeyMap.get(alias);
        if (cached != null) {
            return cached;
        }
        // A wrong password makes KeyStore.getKey throw UnrecoverableKeyException, which goes to
        // the caller.
        Key key = keyStore.getKey(alias, keyPassword(alias));
        if (key instanceof PrivateKey) {
            privateKeyMap.put(alias, key);
            return (PrivateKey) key;
        }
        return null;
    }

    public PrivateKey doGetPrivateKey(Principal subjectDN) throws java.security.NoSuchAlgorithmException,
            java.security.UnrecoverableKeyException, KeyStoreException, SecurityException, ServiceException {
        // Resolves the alias first and then goes through doGetPrivateKey(String), so the cache and
        // password rules apply. No match gives null.
        return doGetPrivateKey(findQuietly(keyStore, bySubject(subjectDN)));
    }

    public PrivateKey doGetPrivateKey(SKI ski) throws Exception {
        return doGetPrivateKey(find(keyStore, bySKI(ski)));
    }

    public PrivateKey doGetPrivateKey(Principal issuerDN, BigInteger serialNumber) throws java.security.NoSuchAlgorithmException,
            java.security.UnrecoverableKeyException, KeyStoreException, SecurityException, ServiceException {
        return doGetPrivateKey(findQuietly(keyStore, byIssuer(issuerDN, serialNumber)));
    }

    /** Whether the certificate is valid now and, unless the trust store is empty, trusted. */
    public boolean doIsValid(X509Certificate cert, boolean containCRL) throws KeyStoreException {
        try {
            // checkValidity throws for a certificate that is expired or not yet valid, and any
            // exception here counts as invalid.
            cert.checkValidity();
        } catch (Exception e) {
            return false;
        }
        // With no trust store, any currently valid certificate passes. Otherwise the certificate
        // itself must be an entry, found by getCertificateAlias.
        return trustStore == null || trustStore.getCertificateAlias(cert) != null;
    }

    /**
     * The trust store and key store Subject lookups return the alias of the matching entry, or
     * null when nothing matches.
     */
    public String doGetSubjectInTrustStore(SKI ski) throws Exception {
        return find(trustStore, bySKI(ski));
    }

    public String doGetSubjectInTrustStore(Principal subjectDN) throws SecurityException {
        return findQuietly(trustStore, bySubject(subjectDN));
    }

    public String doGetSubjectInTrustStore(Principal issuerDN, BigInteger serialNumber) throws SecurityException {
        return findQuietly(trustStore, byIssuer(issuerDN, serialNumber));
    }

    public String doGetSubjectInTrustStore(byte[] thumbPrint) throws SecurityException {
        return findQuietly(trustStore, byThumbPrint(thumbPrint));
    }

    public String doGetSubjectInKeyStore(SKI ski) throws Exception {
        return find(keyStore, bySKI(ski));
    }

    public String doGetSubjectInKeyStore(Principal subjectDN) throws SecurityException {
        return findQuietly(keyStore, bySubject(subjectDN));
    }

    public String doGetSubjectInKeyStore(Principal issuerDN, BigInteger serialNumber) throws SecurityException {
        return findQuietly(keyStore, byIssuer(issuerDN, serialNumber));
    }

    public String doGetSubjectInKeyStore(byte[] thumbPrint) throws SecurityException {
        return findQuietly(keyStore, byThumbPrint(thumbPrint));
    }

    public SecretKeyInfo doGetSecretKeyWithKeyName(String name) throws ServiceException, SecurityException {
        // Returns the first secret key info, in the map's iteration order, whose key name equals
        // the given name. Entries without secret key info are skipped.
        for (Iterator iter = userCertMap.values().iterator(); iter.hasNext();) {
            SecretKeyInfo info = ((UserCertInfo) iter.next()).getSecretKeyInfo();
            if (info != null && info.getKeyName().equals(name)) {
                return info;
            }
        }
        return null;
    }

    public SecretKeyInfo doGetSecretKeyWithKeyUser(String user) throws ServiceException, SecurityException {
        // The map is keyed by user, so this is a direct lookup, and an unknown user gives null.
        UserCertInfo info = (UserCertInfo) userCertMap.get(user);
        return info == null ? null : info.getSecretKeyInfo();
    }

    /** The key store alias of the user's certificate, null if the map has no entry for the user. */
    public String doGetUserInCert(String userId) throws SecurityException, ServiceException {
        UserCertInfo info = (UserCertInfo) userCertMap.get(userId);
        return info == null ? null : info.getAlias();
    }
}
