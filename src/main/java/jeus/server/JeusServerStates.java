/*
 * Lists the server states and gives each one's name as a string constant; for example,
 * STATE_BOOTING is "BOOTING".
 */
package jeus.server;

public enum JeusServerStates {
    FAILED,
    BOOTING,
    READY,
    SHUTTINGDOWN,
    SHUTDOWN;

    public static final String STATE_FAILED = "FAILED";
    public static final String STATE_BOOTING = "BOOTING";
    public static final String STATE_READY = "READY";
    public static final String STATE_SHUTTINGDOWN = "SHUTTINGDOWN";
    public static final String STATE_SHUTDOWN = "SHUTDOWN";
}
