/*
 * Serializable holder a central session container fills to report its current session server: the
 * server's name, whether it is alive, and its active and passivated session counts. Setters store
 * values without checks, so until set the name is null, the status false and the counts 0.
 */
package jeus.management.j2ee.servlet;

import java.io.Serializable;

/**
 * The session server a central session container currently uses, and its sessions.
 */
public class CurrentSessionServerInfo implements Serializable {
	/**
	 * Fixed so that serialized copies passed between JVMs stay compatible.
	 */
	private static final long serialVersionUID = 2826622452315497474L;

	private String currentServerName;
	private boolean serverStatus;
	private int remoteActiveSessionSize;
	private int remotePassivatedSessionSize;

	public String getCurrentServerName() {
		return currentServerName;
	}

	public void setCurrentServerName(String currentServerName) {
		this.currentServerName = currentServerName;
	}

	/** Whether the server is alive. */
	public boolean isServerStatus() {
		return serverStatus;
	}

	public void setServerStatus(boolean serverStatus) {
		this.serverStatus = serverStatus;
	}

	public int getRemoteActiveSessionSize() {
		return remoteActiveSessionSize;
	}

	public void setRemoteActiveSessionSize(int remoteActiveSessionSize) {
		this.remoteActiveSessionSize = remoteActiveSessionSize;
	}

	public int getRemotePassivatedSessionSize() {
		return remotePassivatedSessionSize;
	}

	public void setRemotePassivatedSessionSize(int remotePassivatedSessionSize) {
		this.remotePassivatedSessionSize = remotePassivatedSessionSize;
	}
}
