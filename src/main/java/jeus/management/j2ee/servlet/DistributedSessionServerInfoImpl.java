/*
 * Serializable holder for the server name, manager scope and backup server name of a distributed
 * session manager, read through the DistributedSessionServerInfo interface; setters store values
 * unchecked and each field stays null until set.
 */
package jeus.management.j2ee.servlet;

import java.io.Serializable;

import jeus.sessionmanager.distributed.DistributedSessionServerInfo;

/**
 * The server a distributed session manager runs on, its scope and its backup server.
 */
public class DistributedSessionServerInfoImpl implements DistributedSessionServerInfo, Serializable {
	/**
	 * A fixed id keeps serialized copies compatible.
	 */
	private static final long serialVersionUID = 6412785140738526427L;

	private String serverName;
	private String managerScope;
	private String backupName;

	public String getServerName() {
		return serverName;
	}

	public void setServerName(String serverName) {
		this.serverName = serverName;
	}

	public String getManagerScope() {
		return managerScope;
	}

	public void setManagerScope(String managerScope) {
		this.managerScope = managerScope;
	}

	public String getBackupName() {
		return backupName;
	}

	public void setBackupName(String backupName) {
		this.backupName = backupName;
	}
}
