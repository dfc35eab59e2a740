/*
 * Contract for distributed session-manager settings, adding to the two interfaces it extends:
 * connect and read timeouts, server, manager and cluster names, a backup level, failover and
 * restart delays, network scope, passivation on stop, a reserved thread count and
 * primary/secondary server names. It holds only accessors and constants, so any rule about valid
 * values belongs to implementations.
 */
package jeus.sessionmanager.distributed;

import jeus.sessionmanager.ManagerConfig;
import jeus.util.HostInfo;

public interface DistributedManagerConfig extends ManagerConfig, FileDBConfig {

    final static public int BACKUP_LEVEL_SET = 0x1;
    final static public int BACKUP_LEVEL_GET = 0x2;
    /**
     * Backup levels are bit flags: SET is 1, GET is 2, and ALL ORs them into 3, so one level can
     * be tested with a bitwise AND against the int from getBackupLevelInt.
     */
    final static public int BACKUP_LEVEL_ALL = (BACKUP_LEVEL_SET | BACKUP_LEVEL_GET);

    public long getConnectTimeout();

    public void setConnectTimeout(long connectTimeout);

    public long getReadTimeout();

    public void setReadTimeout(long readTimeout);

    public String getServerName();

    public void setServerName(String serverName);

    public void setSessionManagerName(String sessionManagerName);

    public String getSessionManagerName();

    public HostInfo getServerHostInfo();

    public int getBackupLevelInt();

    public void setBackupLevelInt(int backupLevel);

    public long getFailOverDelay();

    public void setFailOverDelay(long failOverDelay);

    public long getRestartDelay();

    public void setRestartDelay(long restartDelay);

    public String getNetworkScope();

    public void setNetworkScope(String networkScope);

    public boolean isStopWithPassivation();

    public void setStopWithPassivation(boolean stopWithPassivation);

    public int getReservedThreadNum();

    public void setReservedThreadNum(int reservedThreadNum);

    public String getClusterName();

    public void setClusterName(String clusterName);

    public String getPrimaryServerName();

    public String getSecondaryServerName();

    public void setPrimaryServerName(String primaryServerName);

    public void setSecondaryServerName(String secondaryServerName);

}
