/*
 * Serializable holder of session-server statistics, server names, status and connection counts,
 * filled through setters and read through getters. It computes nothing, and its printInfo writes
 * no output, so a subclass such as SessionInfo2 must override it to produce a report.
 */
package jeus.servlet.common;

import java.io.PrintWriter;
import java.io.Serializable;
import java.util.Hashtable;

public class SessionInfo implements Serializable {
	private int localSessionSize;
	private int remoteSessionSize;
	
	private int remoteActiveSessionSize;
	private int remotePassivatedSessionSize;
	
	/**
	 * Starts at 1 and changes only through setVersion.
	 */
	private int version = 1;
	
	private String serverName;
	private String backupServerName;
	private String currentServerName;
	private boolean serverStatus;
	/**
	 * Holds the caller's table by reference and is not copied; once set, it travels with the
	 * object when serialized.
	 */
	private Hashtable clusterNodeInfo;
	private int totalConnections;
	private int usedConnections;
	
	public void setVersion(int version) {
		this.version = version;
	}
	
	public void setServerName(String str) {
		this.serverName = str;
	}
	
	public void setBackupServerName(String str) {
		this.backupServerName = str;
	}
	
	public void setCurrentServerName(String str) {
		this.currentServerName = str;
	}
	
	public void setServerStatus(boolean b) {
		this.serverStatus = b;
	}
	
	public void setTotalConnections(int i) {
		this.totalConnections = i;
	}
	
	public void setUsedConnections(int i) {
		this.usedConnections = i;
	}
	
	public void setLocalSessionSize(int i) {
		this.localSessionSize = i;
	}
	
	public void setRemoteSessionSize(int i) {
		this.remoteSessionSize = i;
	}

	public void setRemoteActiveSessionSize(int i) {
		this.remoteActiveSessionSize = i;
	}
	
	public void setRemotePassivatedSessionSize(int i) {
		this.remotePassivatedSessionSize = i;
	}
	
	/**
	 * Stores the given table itself, so later changes the caller makes to it show through
	 * getClusterNodeInfo.
	 */
	public void setClusterNodeInfo(Hashtable h) {
		this.clusterNodeInfo = h;
	}

	public int getVersion() {
		return this.version;
	}
	
	public String getServerName() {
		return this.serverName;
	}
	
	public String getBackupServerName() {
		return this.backupServerName;
	}
	
	public String getCurrentServerName() {
		return this.currentServerName;
	}
	
	public boolean getServerStatus() {
		return this.serverStatus;
	}
	
	public int getTotalConnections() {
		return this.totalConnections;
	}
	
	public int getUsedConnections() {
		return this.usedConnections;
	}
	
	public int getLocalSessionSize() {
		return this.localSessionSize;
	}
	
	public int getRemoteSessionSize() {
		return this.remoteSessionSize;
	}
	
	public int getRemoteActiveSessionSize() {
		return this.remoteActiveSessionSize;
	}
	
	public int getRemotePassivatedSessionSize() {
		return this.remotePassivatedSessionSize;
	}
	
	
	public Hashtable getClusterNodeInfo() {
		return this.clusterNodeInfo;
	}
	
	/**
	 * Has an empty body, so calling it on a plain SessionInfo writes nothing to out; subclasses
	 * override it to print a report.
	 */
	public void printInfo(PrintWriter out) {
	}
}
