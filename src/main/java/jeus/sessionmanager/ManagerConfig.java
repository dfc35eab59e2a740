package jeus.sessionmanager;

/**
 * Settings of a session manager that keeps copies of its sessions elsewhere.
 */
public interface ManagerConfig {
    /**
     * How many changed sessions make the backup run before its period is up.
     */
    int getBackupTrigger();

    /**
     * The period, in milliseconds, of the backup and of checking a dead backup server.
     */
    long getBackupCheckTo();
}
