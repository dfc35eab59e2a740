/*
 * Adds per-server arrays to SessionInfo: names, alive flags, and active and passivated session
 * counts, all matched by the same index. printInfo turns them into a text report with one row per
 * server, followed by the connection totals inherited from the parent class.
 */
package jeus.servlet.common;

import java.io.PrintWriter;
import java.io.Serializable;

public class SessionInfo2 extends SessionInfo implements Serializable {
	private int[] remoteSessionSizes;
	private int[] remoteActiveSessionSizes;
	private int[] remotePassivatedSessionSizes;

	private String[] currentServerNames;
	private boolean[] serversStatus;
	
	/**
	 * Each array setter stores the caller's array itself, so later writes to that array change
	 * what printInfo reports.
	 */
	public void setRemoteSessionSizes(int[] i) {
		this.remoteSessionSizes = i;
	}
	
	public int[] getRemoteSessionSizes() {
		return this.remoteSessionSizes;
	}

	public void setRemoteActiveSessionSizes(int[] i) {
		this.remoteActiveSessionSizes = i;
	}
	
	public int[] getRemoteActiveSessionSizes() {
		return this.remoteActiveSessionSizes;
	}
	
	public void setRemotePassivatedSessionSizes(int[] i) {
		this.remotePassivatedSessionSizes = i;
	}
	
	public int[] getRemotePassivatedSessionSizes() {
		return this.remotePassivatedSessionSizes;
	}
	
	
	public void setCurrentServerNames(String[] str) {
		this.currentServerNames = str;
	}
	
	public String[] getCurrentServerNames() {
		return this.currentServerNames;
	}
	
	public void setServersStatus(boolean [] b) {
		this.serversStatus = b;
	}
	
	public boolean [] getServersStatus() {
		return this.serversStatus;
	}
	
	public void printInfo(PrintWriter out) {
		out.println("- primary session server name      : " + getServerName());
		out.println("- backup session server name       : " + getBackupServerName());
		out.println("  - server status : (alive, total, active, passivated)");
		// The loop runs over the length of currentServerNames and reads serversStatus,
		// remoteActiveSessionSizes and remotePassivatedSessionSizes at the same index, so each of
		// those arrays needs at least as many elements. The total column is active plus
		// passivated: for example, 3 active and 2 passivated on a live server print "(true, 5, 3,
		// 2)".
		if (currentServerNames != null && currentServerNames.length > 0) {
			for (int i = 0; i < currentServerNames.length; i ++) {
				out.println("    * " + currentServerNames[i] +
								" : " +
								"(" + 
								serversStatus[i] + ", " + 
								(remoteActiveSessionSizes[i] + remotePassivatedSessionSizes[i])
								+ ", " + remoteActiveSessionSizes[i] + ", " + remotePassivatedSessionSizes[i] +
								")");
			}
		}
		// Printed even when no server names are set, using the counts inherited from SessionInfo.
		out.println("- current session server connections (total, used)  : " + getTotalConnections() + 
			", " + getUsedConnections());
	}
}
