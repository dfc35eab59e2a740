/*
 * Turns the "password" property into a Password credential. When "hash-algorithm" is missing or
 * "none", the plain text is used. Otherwise the value is the MessageDigest of the password's bytes
 * in "hash-charset" (the platform default when unset). The digest is written as lowercase hex when
 * "encoding" is "hex", and as Base64 in any other case.
 */
package jeus.security.resource;

import java.security.MessageDigest;

import jeus.security.base.CredentialFactory;
import jeus.security.base.CredentialFactoryException;
import jeus.security.util.Base64Coder;

/**
 * Makes a password whose value is the password digested with "hash-algorithm" (none: not
 * digested) in the charset "hash-charset" and written in "encoding" (base64 or hex).
 */
public class CustomPasswordFactory extends CredentialFactory {
    public void setPassword(String password) {
        setProperty("password", password);
    }

    public Object getCredential() throws CredentialFactoryException {
        String password = getProperty("password");
        // A missing or empty password is refused before any digest is made.
        if (password == null || password.equals("")) {
            throw new CredentialFactoryException("Failed to make a password: the property \"password\" is not set");
        }
        String algorithm = getProperty("hash-algorithm", "none");
        // Compared ignoring case, so "NONE" also stores the plain text and ignores encoding.
        if (algorithm.equalsIgnoreCase("none")) {
            return new Password(password);
        }
        try {
            String charset = getProperty("hash-charset");
            byte[] bytes = charset == null ? password.getBytes() : password.getBytes(charset);
            // An unknown algorithm or charset throws here, and the catch below wraps it with the
            // algorithm's name.
            byte[] digest = MessageDigest.getInstance(algorithm).digest(bytes);
            if (getProperty("encoding", "base64").equalsIgnoreCase("hex")) {
                StringBuffer buf = new StringBuffer();
                for (int i = 0; i < digest.length; i++) {
                    // Two hex digits per byte. For byte 0xA3, (b >> 4) & 0xf is 10, which gives
                    // 'a', and b & 0xf gives '3'. The masks drop the sign bits that the shift of a
                    // negative byte brings in.
                    buf.append(Character.forDigit((digest[i] >> 4) & 0xf, 16)).append(Character.forDigit(digest[i] & 0xf, 16));
                }
                return new Password(buf.toString());
            }
            return new Password(Base64Coder.byteArrayToBase64(digest));
        } catch (Exception e) {
            throw new CredentialFactoryException("Failed to digest the password with " + algorithm, e);
        }
    }
}
