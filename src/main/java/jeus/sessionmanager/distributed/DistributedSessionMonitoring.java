package jeus.sessionmanager.distributed;

import java.util.Hashtable;

import jeus.sessionmanager.SessionMonitoring;

/**
 * What a distributed session manager shows besides its sessions: its connections to the other
 * servers, the server that keeps its backups, and its timeouts.
 */
public interface DistributedSessionMonitoring extends SessionMonitoring {
    /**
     * Per server name, whether this manager is connected to it.
     */
    Hashtable getConnectionStatus();

    DistributedSessionServerInfo getServerInfo();

    void setPassivationTimeout(long value);

    long getPassivationTimeout();

    void setReadTimeout(long value);

    long getReadTimeout();

    void setConnectTimeout(long value);

    long getConnectTimeout();
}
