package jeus.sessionmanager.distributed;

/**
 * The server a distributed session manager runs on, the scope of the manager and the server that
 * keeps its backups.
 */
public interface DistributedSessionServerInfo {
	String getServerName();

	void setServerName(String serverName);

	String getManagerScope();

	void setManagerScope(String managerScope);

	String getBackupName();

	void setBackupName(String backupName);
}
