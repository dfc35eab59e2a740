package jeus.security.resource;

import java.io.Serializable;
import java.security.MessageDigest;

import jeus.security.util.Base64Coder;
import jeus.security.util.EncryptionUtil;

/**
 * A password credential. A stored password may carry the algorithm its value is written in:
 * a digest ("SHA", "MD5", ...) whose value is the Base64 digest of the password, or a cipher
 * ("base64", "DES", "DESede", "AES") whose value decrypts to the password. A password without
 * algorithm is the password itself.
 */
public class Password implements Serializable {
    private final String algorithm;

    private final String password;

    public Password(String password) {
        this(null, password);
    }

    public Password(String algorithm, String password) {
        this.algorithm = algorithm == null || algorithm.equals("") ? null : algorithm;
        this.password = password;
    }

    /**
     * A password as the accounts file writes it: "{algorithm}value", or a plain value.
     */
    public static Password fromPasswordInfo(String info) {
        if (info != null && info.startsWith("{")) {
            int end = info.indexOf('}');
            if (end > 0) {
                String algorithm = info.substring(1, end);
                if (EncryptionUtil.checkAlgorithm(algorithm)) {
                    return new Password(algorithm, info.substring(end + 1));
                }
            }
        }
        return new Password(info);
    }

    public String getAlgorithm() {
        return algorithm;
    }

    /** The value as it is written in the algorithm. */
    public String getPassword() {
        return password;
    }

    private boolean isDigest() {
        return algorithm != null && EncryptionUtil.isDigestAlgorithm(algorithm);
    }

    /**
     * The password itself; null for a digest, which can not be turned back, or a value that does
     * not decrypt.
     */
    public String getPlainPassword() {
        if (algorithm == null) {
            return password;
        }
        if (isDigest()) {
            return null;
        }
        try {
            return EncryptionUtil.decryptPassword(algorithm, password);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Whether this (stored) password is proven by the given one: the plain password of the
     * proof digests to this digest or equals this password.
     */
    public boolean implies(Password proof) {
        if (proof == null) {
            return false;
        }
        String plain = proof.getPlainPassword();
        if (plain == null) {
            return false;
        }
        if (isDigest()) {
            try {
                MessageDigest md = MessageDigest.getInstance(EncryptionUtil.getDigestName(algorithm));
                return Base64Coder.byteArrayToBase64(md.digest(plain.getBytes("UTF-8"))).equals(password);
            } catch (Exception e) {
                return false;
            }
        }
        String mine = getPlainPassword();
        return mine != null && mine.equals(plain);
    }

    public boolean equals(Object o) {
        if (!(o instanceof Password)) {
            return false;
        }
        Password p = (Password) o;
        return (algorithm == null ? p.algorithm == null : algorithm.equalsIgnoreCase(p.algorithm))
                && (password == null ? p.password == null : password.equals(p.password));
    }

    public int hashCode() {
        return password == null ? 0 : password.hashCode();
    }

    /** Never shows the value. */
    public String toString() {
        return "Password" + (algorithm == null ? "" : "{" + algorithm + "}");
    }
}
