/*
 * Maps the one-byte opcodes of the security network protocol to the service class and method they
 * call, and maps password algorithm names to byte codes and back. Both tables are indexed by code,
 * so a code's value is its position in the table. Reordering or inserting entries changes the
 * meaning of codes that are already sent.
 */
package jeus.security.util;

/**
 * The opcodes of the security network protocol and the byte codes of password algorithms.
 */
public class NetworkUtil {
    private static final String AUTHN = "jeus.security.spi.AuthenticationService";
    private static final String ATNREP = "jeus.security.spi.AuthenticationRepositoryService";
    private static final String AUTHZ = "jeus.security.spi.AuthorizationService";
    private static final String AZNREP = "jeus.security.spi.AuthorizationRepositoryService";

    /** class and method of each opcode, by opcode */
    private static final String[][] OPERATIONS = {
            {null, null},
            {AUTHN, "authenticate"},
            {ATNREP, "getSubject"},
            {ATNREP, "getSubjectNames"},
            {ATNREP, "addSubject"},
            {ATNREP, "removeSubject"},
            {ATNREP, "removeSubject"},
            {AUTHZ, "authorize"},
            {AZNREP, "getPolicy"},
            {AZNREP, "getPolicyIds"},
            {AZNREP, "addPolicy"},
            {AZNREP, "removePolicy"},
            {AZNREP, "removePolicy"},
            {"jeus.security.util.LoginUtil", "loginTest"},
            {"jeus.security.spi.LoginService", "checkPermission"},
            {"jeus.security.spi.SubjectValidationService", "checkValidity"},
            {ATNREP, "save"},
            {AZNREP, "save"},
            {ATNREP, "getGroup"},
            {ATNREP, "getGroupList"},
            {ATNREP, "getGroupNames"},
            {ATNREP, "addGroup"},
            {ATNREP, "addUserToGroup"},
            {ATNREP, "removeGroup"},
            {ATNREP, "removeUserFromGroup"},
            {ATNREP, "getMembersFromGroup"},
    };

    /** password algorithms by byte code; 0 is a plain password */
    private static final String[] ALGORITHMS = {null, "base64", "SHA", "MD5", "DES", "DESede", "AES", "SHA-256"};

    /**
     * Opcode 0 and any code past the end of the table give a "(unknown opcode n)" string instead
     * of throwing, so callers can still log it. Byte values above 127 are negative in Java and
     * fall into this case too.
     */
    public static String getClassName(byte opcode) {
        return opcode > 0 && opcode < OPERATIONS.length ? OPERATIONS[opcode][0] : "(unknown opcode " + opcode + ")";
    }

    public static String getMethodName(byte opcode) {
        return opcode > 0 && opcode < OPERATIONS.length ? OPERATIONS[opcode][1] : "(unknown opcode " + opcode + ")";
    }

    /**
     * A null algorithm means a plain password, code 0. Names match case-insensitively, so "sha"
     * gives 2, and an unknown name throws.
     */
    public static byte getAlgorithmType(String algorithm) {
        if (algorithm == null) {
            return 0;
        }
        for (int i = 1; i < ALGORITHMS.length; i++) {
            if (ALGORITHMS[i].equalsIgnoreCase(algorithm)) {
                return (byte) i;
            }
        }
        throw new IllegalArgumentException("unknown password algorithm " + algorithm);
    }

    /**
     * Reverses the name lookup: code 0 gives null for a plain password and 3 gives "MD5"; negative
     * or too-large codes throw.
     */
    public static String getAlgorithmType(byte type) {
        if (type < 0 || type >= ALGORITHMS.length) {
            throw new IllegalArgumentException("unknown password algorithm code " + type);
        }
        return ALGORITHMS[type];
    }
}
