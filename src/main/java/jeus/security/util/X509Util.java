package jeus.security.util;

import java.security.KeyStore;
import java.security.cert.X509Certificate;
import java.util.StringTokenizer;

/**
 * Reads the names of X.509 certificates.
 */
public class X509Util {
    private static final String SKI_OID = "2.5.29.14";

    /**
     * The key identifier of the SubjectKeyIdentifier extension, null if the certificate has none.
     */
    public static byte[] getSKIBytesFromCert(X509Certificate cert) throws Exception {
        byte[] ext = cert.getExtensionValue(SKI_OID);
        if (ext == null) {
            return null;
        }
        // an OCTET STRING holding the OCTET STRING of the identifier
        byte[] inner = derContent(ext);
        return derContent(inner);
    }

    private static byte[] derContent(byte[] der) throws Exception {
        if (der.length < 2 || der[0] != 0x04) {
            throw new Exception("not a DER octet string");
        }
        int len = der[1] & 0xff;
        int off = 2;
        if ((len & 0x80) != 0) {
            int n = len & 0x7f;
            len = 0;
            for (int i = 0; i < n; i++) {
                len = (len << 8) | (der[off++] & 0xff);
            }
        }
        byte[] result = new byte[len];
        System.arraycopy(der, off, result, 0, len);
        return result;
    }

    /** "issuer DN:serial number (hex)". */
    public static String getIssuerDNAndSerialNo(X509Certificate cert) {
        return cert.getIssuerX500Principal().getName() + ":" + cert.getSerialNumber().toString(16);
    }

    /** The alias of the certificate in the trust store, null if it is not there. */
    public static String getAliasInTrustStore(KeyStore trustStore, X509Certificate cert) {
        if (trustStore == null) {
            return null;
        }
        try {
            return trustStore.getCertificateAlias(cert);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * The value of the attribute (such as "CN" or "UID") of the subject DN, or the whole DN when
     * no attribute is named. Attributes are separated by the delimiter (default ",").
     */
    public static String getSubjectDNFromCertificate(X509Certificate cert, String attrKey, String delimiter) {
        String dn = cert.getSubjectX500Principal().getName();
        if (attrKey == null || attrKey.equals("")) {
            return dn;
        }
        StringTokenizer st = new StringTokenizer(dn, delimiter == null || delimiter.equals("") ? "," : delimiter);
        while (st.hasMoreTokens()) {
            String token = st.nextToken().trim();
            int eq = token.indexOf('=');
            if (eq > 0 && token.substring(0, eq).trim().equalsIgnoreCase(attrKey)) {
                return token.substring(eq + 1).trim();
            }
        }
        return null;
    }
}
