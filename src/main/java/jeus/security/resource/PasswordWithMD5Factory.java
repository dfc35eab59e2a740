package jeus.security.resource;

import java.io.Serializable;
import java.security.MessageDigest;

import jeus.security.base.CredentialFactory;
import jeus.security.base.CredentialFactoryException;

/**
 * Makes the credential of an HTTP digest login (RFC 2617) from the properties the client sent:
 * "password" (the client's response digest), "nonce", "nc", "cnonce", "qop", "realm" and
 * "md5a2" (the MD5 of method and URI).
 */
public class PasswordWithMD5Factory extends CredentialFactory {
    /**
     * The answer of a digest login; it proves the password the server knows.
     */
    public static class DigestCredential implements Serializable {
        private final String response;
        private final String nonce;
        private final String nc;
        private final String cnonce;
        private final String qop;
        private final String realm;
        private final String md5a2;

        DigestCredential(String response, String nonce, String nc, String cnonce, String qop, String realm, String md5a2) {
            this.response = response;
            this.nonce = nonce;
            this.nc = nc;
            this.cnonce = cnonce;
            this.qop = qop;
            this.realm = realm;
            this.md5a2 = md5a2;
        }

        /**
         * Whether the response is the digest the user's plain password gives.
         */
        public boolean verify(String username, String plainPassword) {
            if (response == null || plainPassword == null) {
                return false;
            }
            String ha1 = md5(username + ":" + realm + ":" + plainPassword);
            String expected = qop == null || qop.equals("")
                    ? md5(ha1 + ":" + nonce + ":" + md5a2)
                    : md5(ha1 + ":" + nonce + ":" + nc + ":" + cnonce + ":" + qop + ":" + md5a2);
            return response.equalsIgnoreCase(expected);
        }

        private static String md5(String s) {
            try {
                byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes("ISO-8859-1"));
                StringBuffer buf = new StringBuffer();
                for (int i = 0; i < d.length; i++) {
                    buf.append(Character.forDigit((d[i] >> 4) & 0xf, 16)).append(Character.forDigit(d[i] & 0xf, 16));
                }
                return buf.toString();
            } catch (Exception e) {
                throw new IllegalStateException(e.toString());
            }
        }
    }

    public Object getCredential() throws CredentialFactoryException {
        if (getProperty("password") == null || getProperty("nonce") == null) {
            throw new CredentialFactoryException("Failed to make a digest credential: the response or the nonce is missing");
        }
        return new DigestCredential(getProperty("password"), getProperty("nonce"), getProperty("nc"), getProperty("cnonce"),
                getProperty("qop"), getProperty("realm"), getProperty("md5a2"));
    }
}
