/*
 * Integer codes for node controller commands, plus reply values for login and authorization
 * checks.
 */
package jeus.server;

/**
 * Command and reply constants for node controller operations.
 *
 */
public class NodeCommandConstant {
    /**
     * No two command codes share a value.
     */
    public static final int JEUS_BOOT = 1;
    public static final int JEUS_DOWN = 3;
    public static final int FTP = 5;
    public static final int RFTP = 6;
    public static final int DISCONNECT = 7;

    /**
     * Hex values: 0x11, 0x12 and 0x13 are 17, 18 and 19, and 0x1e is 30, just below BOOT_ALL (31).
     */
    public static final int BIND_DBDS = 0x11;
    public static final int RESTART_CONTAINER = 0x12;
    public static final int JEUS_EXIT = 0x13;
    public static final int HOST_NAME = 0x1e;

    public static final int BOOT_ALL = 31;
    public static final int DOWN_ALL = 32;
    public static final int EXIT_ALL = 33;

    public static final int CLONE_CONTAINER = 40;
    public static final int DS_RECONFIG = 41;
    public static final int DS_RECONFIG_ALL = 42;

    public static final int READ_CONFIG_FILE = 45;
    public static final int WRITE_CONFIG_FILE = 46;

    public static final int VIRTUAL_HOSTNAME = 48;
    public static final int REAL_HOSTNAME = 49;


    /*
     * Login and authorization reply values
     */
    public static final int isLoginSuccessful = 0;
    /**
     * Success is 0 and failure is negative; login and authorization replies use the same values,
     * so a reply code alone does not show which check it answers.
     */
    public static final int isLoginFailed = -1;
    public static final int isAuthorizationSuccessed = 0;
    public static final int isAuthorizationFailed = -1;
    public static final int isUnknownFailed = -2;

    /*
     * Command constants
     */
    public static final int ALL_ENGINE_LIST_IN_WEBTOB = 25;

}
