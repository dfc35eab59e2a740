package jeus.management.j2ee.servlet;

import java.io.Serializable;
import java.util.Vector;

/**
 * The session servers of a central session container: the primary and backup names and the
 * servers it currently uses.
 */
public class SessionServerInfo implements Serializable {
	private static final long serialVersionUID = -2186658905916591413L;

	private String primaryServerName;
	private String backupServerName;
	private final Vector currentServerInfo = new Vector();

	public String getPrimaryServerName() {
		return primaryServerName;
	}

	public void setPrimaryServerName(String primaryServerName) {
		this.primaryServerName = primaryServerName;
	}

	public String getBackupServerName() {
		return backupServerName;
	}

	public void setBackupServerName(String backupServerName) {
		this.backupServerName = backupServerName;
	}

	/** The CurrentSessionServerInfo of each server in use. */
	public Vector getCurrentServerInfo() {
		return currentServerInfo;
	}

	public void addCurrentServerInfo(CurrentSessionServerInfo info) {
		currentServerInfo.add(info);
	}
}
