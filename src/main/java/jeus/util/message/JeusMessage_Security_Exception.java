/*
 * Holds the texts the Security module uses for its errors: database realm queries and properties,
 * sending security network messages, authentication and subject checks, guards on account changes,
 * permission checks, JACC policy storage and login configuration. Every entry here is SEVERE. The
 * module name matches JeusMessage_Security, whose numbers overlap with these, so _21 here and _21
 * there are different messages. As in the other catalogs, the Level fields are initialized in the
 * order written, and the int codes are set only when the static block at the end runs
 * ErrorMsgManager.init.
 */
package jeus.util.message;

import java.util.logging.Level;

import jeus.util.ErrorMsgManager;

/**
 * Message catalog of the exceptions of the "Security" module.
 */
public final class JeusMessage_Security_Exception extends JeusMessage {
    /**
     * Same text as JeusMessage_Security.moduleName. Being a compile-time constant, it is copied
     * into callers when they are compiled.
     */
    public static final String moduleName = "Security";

    /**
     * _3 and _30 both report an empty database realm result, _3 for the subject query and _30 for
     * the principal query, so the code tells which query came back empty.
     */
    public static int _3;
    public static final Level _3_LEVEL = Level.SEVERE;
    public static final String _3_MSG = "the subject query of the database realm returned no result";

    public static int _9;
    public static final Level _9_LEVEL = Level.SEVERE;
    public static final String _9_MSG = "the security system is not installed: no environment is set";

    public static int _10;
    public static final Level _10_LEVEL = Level.SEVERE;
    public static final String _10_MSG = "failed to export the security network server";

    /**
     * _11 to _14 share the opening "failed to send a security network message" and differ by
     * cause: a null message, no connection, an unnamed failure, or no connection to a named
     * target.
     */
    public static int _11;
    public static final Level _11_LEVEL = Level.SEVERE;
    public static final String _11_MSG = "failed to send a security network message: the message is null";

    public static int _12;
    public static final Level _12_LEVEL = Level.SEVERE;
    public static final String _12_MSG = "failed to send a security network message: no connection is established";

    public static int _13;
    public static final Level _13_LEVEL = Level.SEVERE;
    public static final String _13_MSG = "failed to send a security network message";

    /**
     * Three values: {0} the target, {1} its host and {2} its port. For example, the values A, h
     * and 1 produce "no connection to A (host h, port 1)".
     */
    public static int _14;
    public static final Level _14_LEVEL = Level.SEVERE;
    public static final String _14_MSG = "failed to send a security network message: no connection to {0} (host {1}, port {2})";

    public static int _21;
    public static final Level _21_LEVEL = Level.SEVERE;
    public static final String _21_MSG = "failed to make the subject of the user";

    public static int _22;
    public static final Level _22_LEVEL = Level.SEVERE;
    public static final String _22_MSG = "failed to enable the digest authentication service of the domain";

    /**
     * {0} is the user whose digest credential could not be made. The sibling _22 covers enabling
     * the domain's digest authentication service and takes no value.
     */
    public static int _23;
    public static final Level _23_LEVEL = Level.SEVERE;
    public static final String _23_MSG = "failed to make the digest credential of the user {0}";

    public static int _24;
    public static final Level _24_LEVEL = Level.SEVERE;
    public static final String _24_MSG = "failed to enable the client certificate services of the domain";

    public static int _25;
    public static final Level _25_LEVEL = Level.SEVERE;
    public static final String _25_MSG = "{0} is not a valid HTTP method";

    /**
     * _26, _27 and _28 are authentication failures in the order their texts suggest: no subject,
     * then no user name in its credentials, then no readable subject in the repository.
     */
    public static int _26;
    public static final Level _26_LEVEL = Level.SEVERE;
    public static final String _26_MSG = "failed to authenticate: the subject is null";

    public static int _27;
    public static final Level _27_LEVEL = Level.SEVERE;
    public static final String _27_MSG = "failed to authenticate: no user name is found in the credentials of the subject";

    public static int _28;
    public static final Level _28_LEVEL = Level.SEVERE;
    public static final String _28_MSG = "failed to authenticate: the subject can not be read from the authentication repository";

    /**
     * {0} names the file. _46 is the matching text for a failed write.
     */
    public static int _29;
    public static final Level _29_LEVEL = Level.SEVERE;
    public static final String _29_MSG = "failed to read the security file {0}";

    public static int _30;
    public static final Level _30_LEVEL = Level.SEVERE;
    public static final String _30_MSG = "the principal query of the database realm returned no result";

    public static int _31;
    public static final Level _31_LEVEL = Level.SEVERE;
    public static final String _31_MSG = "the group {0} of the database realm is not found";

    public static int _32;
    public static final Level _32_LEVEL = Level.SEVERE;
    public static final String _32_MSG = "failed to create the security service {0}";

    /**
     * _33 to _37 give one entry per required database realm property. The \" escapes put plain
     * double quotes around the property name in the message text.
     */
    public static int _33;
    public static final Level _33_LEVEL = Level.SEVERE;
    public static final String _33_MSG = "the property \"vendor\" of the database realm is not set";

    public static int _34;
    public static final Level _34_LEVEL = Level.SEVERE;
    public static final String _34_MSG = "the property \"driver\" of the database realm is not set";

    public static int _35;
    public static final Level _35_LEVEL = Level.SEVERE;
    public static final String _35_MSG = "the property \"url\" of the database realm is not set";

    public static int _36;
    public static final Level _36_LEVEL = Level.SEVERE;
    public static final String _36_MSG = "the property \"username\" of the database realm is not set";

    public static int _37;
    public static final Level _37_LEVEL = Level.SEVERE;
    public static final String _37_MSG = "the property \"password\" of the database realm is not set";

    /**
     * _38 is about a null subject and _39 about a subject without a principal; _49 reports the
     * same missing-principal condition when adding a subject.
     */
    public static int _38;
    public static final Level _38_LEVEL = Level.SEVERE;
    public static final String _38_MSG = "failed to get the subject: the subject is null";

    public static int _39;
    public static final Level _39_LEVEL = Level.SEVERE;
    public static final String _39_MSG = "failed to get the subject: the subject has no principal";

    public static int _40;
    public static final Level _40_LEVEL = Level.SEVERE;
    public static final String _40_MSG = "failed to write the subjects to the database";

    public static int _41;
    public static final Level _41_LEVEL = Level.SEVERE;
    public static final String _41_MSG = "failed to read the subjects from the database";

    public static int _42;
    public static final Level _42_LEVEL = Level.SEVERE;
    public static final String _42_MSG = "the database realm holds no such subject";

    /**
     * {0} is the subject and {1} the domain it was looked up in.
     */
    public static int _43;
    public static final Level _43_LEVEL = Level.SEVERE;
    public static final String _43_MSG = "the subject {0} does not exist in the domain {1}";

    public static int _46;
    public static final Level _46_LEVEL = Level.SEVERE;
    public static final String _46_MSG = "failed to write the security file {0}";

    public static int _47;
    public static final Level _47_LEVEL = Level.SEVERE;
    public static final String _47_MSG = "the group {0} a user belongs to is not declared";

    public static int _48;
    public static final Level _48_LEVEL = Level.SEVERE;
    public static final String _48_MSG = "the users element holds no user";

    public static int _49;
    public static final Level _49_LEVEL = Level.SEVERE;
    public static final String _49_MSG = "a subject without principal can not be added";

    /**
     * _50 and _51 guard changes that would leave the current user without its own subject or
     * without the dynamic configuration permission.
     */
    public static int _50;
    public static final Level _50_LEVEL = Level.SEVERE;
    public static final String _50_MSG = "the accounts must keep the subject of the current user";

    public static int _51;
    public static final Level _51_LEVEL = Level.SEVERE;
    public static final String _51_MSG = "the change would take the dynamic configuration permission from the current user";

    /**
     * {0} is the secret key name found more than once. It is unrelated to
     * JeusMessage_Security._53, which shares the number.
     */
    public static int _53;
    public static final Level _53_LEVEL = Level.SEVERE;
    public static final String _53_MSG = "the secret key name {0} is used more than once";

    public static int _54;
    public static final Level _54_LEVEL = Level.SEVERE;
    public static final String _54_MSG = "failed to authorize: the policy can not be read";

    /**
     * {0} is the permission and {1} who is denied it. JeusMessage_Security._84 adds the context as
     * {2}.
     */
    public static int _55;
    public static final Level _55_LEVEL = Level.SEVERE;
    public static final String _55_MSG = "permission {0} denied to {1}";

    public static int _56;
    public static final Level _56_LEVEL = Level.SEVERE;
    public static final String _56_MSG = "permission denied by the JACC policy";

    public static int _57;
    public static final Level _57_LEVEL = Level.SEVERE;
    public static final String _57_MSG = "failed to read the policies from the database";

    public static int _58;
    public static final Level _58_LEVEL = Level.SEVERE;
    public static final String _58_MSG = "failed to write the policies to the database";

    /**
     * {0} is the domain and {1} the context whose policy is missing.
     */
    public static int _59;
    public static final Level _59_LEVEL = Level.SEVERE;
    public static final String _59_MSG = "the domain {0} has no policy of the context {1}";

    public static int _60;
    public static final Level _60_LEVEL = Level.SEVERE;
    public static final String _60_MSG = "failed to add the policy to the JACC policy configuration";

    public static int _61;
    public static final Level _61_LEVEL = Level.SEVERE;
    public static final String _61_MSG = "a JACC policy can only be removed by its context id";

    /**
     * _62 and _66 have identical texts but distinct codes, so the code, not the text, tells which
     * check produced the message.
     */
    public static int _62;
    public static final Level _62_LEVEL = Level.SEVERE;
    public static final String _62_MSG = "the JACC policy context {0} is not in service";

    public static int _63;
    public static final Level _63_LEVEL = Level.SEVERE;
    public static final String _63_MSG = "failed to get the JACC policy";

    public static int _64;
    public static final Level _64_LEVEL = Level.SEVERE;
    public static final String _64_MSG = "the JACC repository can not list its policy ids";

    public static int _65;
    public static final Level _65_LEVEL = Level.SEVERE;
    public static final String _65_MSG = "the JACC repository can not list its policies";

    public static int _66;
    public static final Level _66_LEVEL = Level.SEVERE;
    public static final String _66_MSG = "the JACC policy context {0} is not in service";

    public static int _67;
    public static final Level _67_LEVEL = Level.SEVERE;
    public static final String _67_MSG = "failed to remove the JACC policy";

    /**
     * Takes no value, so the message does not say which callback was unsupported.
     */
    public static int _69;
    public static final Level _69_LEVEL = Level.SEVERE;
    public static final String _69_MSG = "unsupported callback";

    public static int _72;
    public static final Level _72_LEVEL = Level.SEVERE;
    public static final String _72_MSG = "failed to map the certificate to a subject name";

    public static int _73;
    public static final Level _73_LEVEL = Level.SEVERE;
    public static final String _73_MSG = "the subject has expired";

    public static int _79;
    public static final Level _79_LEVEL = Level.SEVERE;
    public static final String _79_MSG = "the subject is locked out";

    /**
     * {0} is what has no login configuration; in _85, {0} is the domain whose configuration is
     * already loaded.
     */
    public static int _84;
    public static final Level _84_LEVEL = Level.SEVERE;
    public static final String _84_MSG = "no login configuration for {0}";

    public static int _85;
    public static final Level _85_LEVEL = Level.SEVERE;
    public static final String _85_MSG = "the login configuration of the domain {0} is already loaded";

    /**
     * _122 to _126 are null and lookup checks on policy get, add and remove; none of them takes a
     * value.
     */
    public static int _122;
    public static final Level _122_LEVEL = Level.SEVERE;
    public static final String _122_MSG = "failed to get a policy: the context id is null";

    public static int _123;
    public static final Level _123_LEVEL = Level.SEVERE;
    public static final String _123_MSG = "failed to add a policy: the policy is null";

    public static int _124;
    public static final Level _124_LEVEL = Level.SEVERE;
    public static final String _124_MSG = "failed to remove a policy: the policy is null";

    public static int _125;
    public static final Level _125_LEVEL = Level.SEVERE;
    public static final String _125_MSG = "failed to remove a policy: no stored policy holds its context ids";

    public static int _126;
    public static final Level _126_LEVEL = Level.SEVERE;
    public static final String _126_MSG = "failed to remove a policy: the context id is null";

    /**
     * {0} is the context id with no policy. The same number in JeusMessage_Security is an
     * unrelated tool message.
     */
    public static int _127;
    public static final Level _127_LEVEL = Level.SEVERE;
    public static final String _127_MSG = "failed to remove a policy: no policy of the context {0}";

    static {
        // Must follow every entry. Static initializers run in the order they are written, so an
        // entry added below this block would have a null Level when init reads the class.
        ErrorMsgManager.init(JeusMessage_Security_Exception.class);
    }
}
