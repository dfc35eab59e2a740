package jeus.security.util;

/**
 * Verifies a password a user gave against the password of the user's subject (see
 * LoginUtil.verify).
 */
public interface PasswordVerifier {
    String getUsername();

    /** Whether the given (plain) password of the subject matches what the user gave. */
    boolean verify(String password);
}
