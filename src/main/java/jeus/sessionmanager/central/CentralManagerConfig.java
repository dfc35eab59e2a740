package jeus.sessionmanager.central;

/**
 * Settings of a central session manager: the session server it keeps its sessions in, the backup
 * server, the timeouts and which sessions it sends ("set", "modified" or "all").
 */
public interface CentralManagerConfig {
	String getServerName();

	String getBackupName();

	long getConnectTimeout();

	long getReplyTimeout();

	int getCheckLevelInt();

	String getCheckLevel();

	void printDescriptor();
}
