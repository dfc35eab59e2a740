/*
 * Pairs a key store alias and key password with an optional SecretKeyInfo that is set after
 * construction.
 */
package jeus.security.resource;

import java.io.Serializable;

/**
 * The key store entry (alias and key password) and the secret key of a user.
 */
public class UserCertInfo implements Serializable {
    private final String alias;

    /**
     * The array is stored and handed out as given, so clearing the caller's array also clears this
     * one.
     */
    private final char[] keyPassword;

    /**
     * Null until setSecretKeyInfo is called; each call replaces it with a new SecretKeyInfo.
     */
    private SecretKeyInfo secretKeyInfo;

    public UserCertInfo(String alias, char[] keyPassword) {
        this.alias = alias;
        this.keyPassword = keyPassword;
    }

    public String getAlias() {
        return alias;
    }

    public char[] getKeyPassword() {
        return keyPassword;
    }

    public SecretKeyInfo getSecretKeyInfo() {
        return secretKeyInfo;
    }

    public void setSecretKeyInfo(String keyName, String algorithm, String keyValue) {
        this.secretKeyInfo = new SecretKeyInfo(keyName, algorithm, keyValue);
    }
}
