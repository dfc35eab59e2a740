/*
 * Keeps a key's name, algorithm and Base64 text, and builds a javax.crypto SecretKey from them on
 * demand.
 */
package jeus.security.resource;

import java.io.Serializable;

import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

import jeus.security.util.Base64Coder;

/**
 * A named secret key of a user: its algorithm and its Base64 written value.
 */
public class SecretKeyInfo implements Serializable {
    private final String keyName;

    private final String algorithm;

    private final String keyValue;

    public SecretKeyInfo(String keyName, String algorithm, String keyValue) {
        this.keyName = keyName;
        this.algorithm = algorithm;
        this.keyValue = keyValue;
    }

    public String getKeyName() {
        return keyName;
    }

    public String getAlgorithm() {
        return algorithm;
    }

    public String getKeyValue() {
        return keyValue;
    }

    /**
     * Decodes keyValue on every call and wraps the bytes with the algorithm name. SecretKeySpec
     * does not check that the length suits the algorithm, so a wrong length shows up only when the
     * key is used.
     */
    public SecretKey getSecretKey() {
        return new SecretKeySpec(Base64Coder.base64ToByteArray(keyValue), algorithm);
    }
}
