/*
 * Holds the log messages of the Security module: the security network service and its link to the
 * security server, authentication and lockout, audit logging, JACC, the LDAP and database realms,
 * and the encryption command-line tool. The Level fields are set in the order they are written,
 * and the int codes are filled in only afterwards, when the static block at the end passes the
 * class to ErrorMsgManager.init. The module name is the same as in JeusMessage_Security_Exception,
 * and several numbers such as _12, _13 and _21 exist in both classes with different texts. An
 * entry is therefore identified by its class and number together.
 */
package jeus.util.message;

import java.util.logging.Level;

import jeus.util.ErrorMsgManager;

/**
 * Log message catalog for the "Security" module: the security services, their network and tools.
 */
public final class JeusMessage_Security extends JeusMessage {
    /**
     * Same text as JeusMessage_Security_Exception.moduleName. As a compile-time constant it is
     * copied into callers when they are compiled.
     */
    public static final String moduleName = "Security";

    public static int _5;
    /**
     * CONFIG ranks between INFO and FINE and fits a startup setting; {0} carries whether NIO is
     * used.
     */
    public static final Level _5_LEVEL = Level.CONFIG;
    public static final String _5_MSG = "the security network service uses NIO: {0}";

    public static int _7;
    public static final Level _7_LEVEL = Level.WARNING;
    public static final String _7_MSG = "the security management bean is already registered";

    public static int _8;
    public static final Level _8_LEVEL = Level.WARNING;
    public static final String _8_MSG = "failed to unregister the security management bean";

    public static int _12;
    public static final Level _12_LEVEL = Level.WARNING;
    public static final String _12_MSG = "failed to read the credentials of the subject from its credential factories";

    public static int _13;
    /**
     * An INFO line, not a WARNING, for a rejected login; {0} is the user name given in the
     * attempt.
     */
    public static final Level _13_LEVEL = Level.INFO;
    public static final String _13_MSG = "authentication failed for the user {0}: the credentials do not match";

    public static int _15;
    public static final Level _15_LEVEL = Level.WARNING;
    public static final String _15_MSG = "failed to close the audit log writer";

    public static int _16;
    public static final Level _16_LEVEL = Level.WARNING;
    public static final String _16_MSG = "failed to close the audit log file";

    public static int _17;
    public static final Level _17_LEVEL = Level.WARNING;
    public static final String _17_MSG = "failed to convert the current subject to a JAAS subject for JACC";

    public static int _18;
    public static final Level _18_LEVEL = Level.WARNING;
    public static final String _18_MSG = "failed to add the security domain";

    public static int _19;
    public static final Level _19_LEVEL = Level.WARNING;
    public static final String _19_MSG = "failed to remove the security domain";

    /**
     * Shares its number with JeusMessage_Security_Exception._21, whose text is about making a
     * user's subject, so always qualify the number with the class.
     */
    public static int _21;
    public static final Level _21_LEVEL = Level.WARNING;
    public static final String _21_MSG = "failed to lock out the subject after too many failed logins";

    public static int _23;
    public static final Level _23_LEVEL = Level.WARNING;
    public static final String _23_MSG = "failed to connect to the security server";

    public static int _24;
    public static final Level _24_LEVEL = Level.WARNING;
    public static final String _24_MSG = "failed to serialize the subject of a security network message";

    public static int _31;
    public static final Level _31_LEVEL = Level.WARNING;
    public static final String _31_MSG = "failed to log out after processing a security network message";

    public static int _36;
    public static final Level _36_LEVEL = Level.WARNING;
    public static final String _36_MSG = "a database realm operation failed";

    public static int _46;
    /**
     * Logged as a WARNING rather than an error because, by its text, a missing file leaves the
     * repository empty instead of stopping the service.
     */
    public static final Level _46_LEVEL = Level.WARNING;
    public static final String _46_MSG = "the security repository file does not exist; the repository starts empty";

    public static int _53;
    /**
     * SEVERE because, by its text, none of the secret keys stored under {0} can be used.
     */
    public static final Level _53_LEVEL = Level.SEVERE;
    public static final String _53_MSG = "the master password is incorrect; unable to use the secret keys in {0}";

    public static int _74;
    /**
     * _74, _75 and _76 cover the reply timeout, the failed connection and the resend; only _76
     * takes a value, {0}, naming what the request is sent again through.
     */
    public static final Level _74_LEVEL = Level.WARNING;
    public static final String _74_MSG = "timed out waiting for the reply of the security server";

    public static int _75;
    public static final Level _75_LEVEL = Level.WARNING;
    public static final String _75_MSG = "the connection to the security server failed";

    public static int _76;
    public static final Level _76_LEVEL = Level.INFO;
    public static final String _76_MSG = "sending the security request again through {0}";

    public static int _84;
    /**
     * Three values: {0} the permission, {1} who is denied it and {2} the context.
     * JeusMessage_Security_Exception._55 has a shorter form of the same text without the context.
     */
    public static final Level _84_LEVEL = Level.FINE;
    public static final String _84_MSG = "permission {0} denied to {1} in the context {2}";

    public static int _88;
    public static final Level _88_LEVEL = Level.INFO;
    public static final String _88_MSG = "audit log started at {0}";

    public static int _104;
    public static final Level _104_LEVEL = Level.FINE;
    public static final String _104_MSG = "searching the LDAP base {0} with the filter {1}";

    public static int _105;
    public static final Level _105_LEVEL = Level.FINE;
    public static final String _105_MSG = "the LDAP user {0} is not found";

    public static int _106;
    public static final Level _106_LEVEL = Level.FINE;
    public static final String _106_MSG = "the LDAP entry {0} has no attributes";

    public static int _107;
    public static final Level _107_LEVEL = Level.FINE;
    public static final String _107_MSG = "failed to bind to LDAP as {0}";

    public static int _108;
    /**
     * Three values: {0} what the connection is made with, {1} where it is made, and {2} the
     * identity it connects as.
     */
    public static final Level _108_LEVEL = Level.FINE;
    public static final String _108_MSG = "connecting to LDAP with {0} at {1} as {2}";

    public static int _127;
    /**
     * _127 to _135 are the encryption tool's output lines. The SEVERE ones carry an [ERROR] prefix
     * inside their text, so the prefix comes from the pattern and not from the level.
     */
    public static final Level _127_LEVEL = Level.SEVERE;
    public static final String _127_MSG = "[ERROR] {0} is not a supported algorithm";

    public static int _128;
    public static final Level _128_LEVEL = Level.INFO;
    public static final String _128_MSG = "Supported algorithms: base64, SHA, SHA-256, MD5, DES, DESede, AES";

    public static int _129;
    public static final Level _129_LEVEL = Level.INFO;
    /**
     * Square and angle brackets are literal characters of the usage line; only braces around an
     * index are placeholders, and this text has none.
     */
    public static final String _129_MSG = "Usage: encryption [-protect] [-convert] [-decode] [-domain <domain name>] <algorithm> <text>";

    public static int _130;
    public static final Level _130_LEVEL = Level.SEVERE;
    public static final String _130_MSG = "[ERROR] The domain does not exist";

    public static int _131;
    public static final Level _131_LEVEL = Level.SEVERE;
    public static final String _131_MSG = "[ERROR] There is more than one domain; name the domain to use";

    public static int _132;
    public static final Level _132_LEVEL = Level.SEVERE;
    public static final String _132_MSG = "[ERROR] Failed to encrypt the text";

    public static int _133;
    public static final Level _133_LEVEL = Level.SEVERE;
    public static final String _133_MSG = "[ERROR] Failed to decrypt the old cipher text";

    public static int _134;
    public static final Level _134_LEVEL = Level.INFO;
    /**
     * The INFO step between _133, when decrypting the old cipher text fails, and _135, when
     * encrypting it again fails.
     */
    public static final String _134_MSG = "The old cipher text was decrypted; encrypting it again with the current secret key";

    public static int _135;
    public static final Level _135_LEVEL = Level.SEVERE;
    public static final String _135_MSG = "[ERROR] Failed to encrypt the text again";

    static {
        // Must stay after the last entry. Static initializers run in the order they are written,
        // so an entry placed below this block would still have a null Level when init reads the
        // class.
        ErrorMsgManager.init(JeusMessage_Security.class);
    }
}
