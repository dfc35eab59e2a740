/*
 * Holds a copied byte identifier and compares instances by array content, so callers can't change
 * a held value.
 */
package jeus.security.base;

import java.io.Serializable;
import java.util.Arrays;

/**
 * The subject key identifier of a certificate (its SubjectKeyIdentifier extension).
 */
public class SKI implements Serializable {
    private final byte[] identifier;

    public SKI(byte[] identifier) {
        // Null becomes an empty array, so equals and hashCode never see null.
        this.identifier = identifier == null ? new byte[0] : identifier.clone();
    }

    public byte[] getBytes() {
        return identifier.clone();
    }

    public boolean equals(Object o) {
        // Content comparison matches Arrays.hashCode below.
        return o instanceof SKI && Arrays.equals(identifier, ((SKI) o).identifier);
    }

    public int hashCode() {
        return Arrays.hashCode(identifier);
    }
}
