/*
 * Extends SessionInfo with file-db and backup-file-db statistics and a table of connections with
 * their connected state, and prints them to a PrintWriter. Setters fill the values and printInfo
 * only reads them, so connectionStatus must be set before printInfo runs.
 */
package jeus.servlet.common;

import java.io.PrintWriter;
import java.util.Enumeration;
import java.util.Hashtable;

public class SessionInfo3 extends SessionInfo {
	/**
	 * Keys are connection names and values are Boolean, as printInfo casts them; printInfo reads
	 * this table without a null check.
	 */
	private Hashtable connectionStatus;
	private long fileDBSize;
	private int fileDBSessionCount;
	private long backupFileDBSize;
	private int backupFileDBSessionCount;
	
	public SessionInfo3() {}
	
	public Hashtable getConnectionStatus() { return connectionStatus; }
	public void setConnectionStatus(Hashtable conStatus) { connectionStatus = conStatus; }
	
	public int getBackupFileDBSessionCount() { return backupFileDBSessionCount; }
	public void setBackupFileDBSessionCount(int count) { backupFileDBSessionCount = count; }
	
	public long getBackupFileDBSize() { return backupFileDBSize; }
	public void setBackupFileDBSize(long size) { backupFileDBSize = size; }
	
	public int getFileDBSessionCount() { return fileDBSessionCount; }
	public void setFileDBSessionCount(int count) { fileDBSessionCount = count; }
	
	public long getFileDBSize() { return fileDBSize; }
	public void setFileDBSize(long size) { fileDBSize = size; }
	
	public void printInfo(PrintWriter out) {
		// A negative size hides that section. For example, -1 prints nothing, while an unset field
		// stays at 0 and prints a size of 0.
		if(fileDBSize >= 0) {
			out.println("- file-db size : " + fileDBSize);
			out.println("- number of sessions in file-db : " + fileDBSessionCount);
		}
		
		if(backupFileDBSize >= 0) {
			out.println("- backup-file-db size : " + backupFileDBSize);
			out.println("- number of sessions in backukp-file-db : " + backupFileDBSessionCount);
		}
		
		out.println("- connections      :");
		
		String conName;
		boolean alive;
		// Hashtable enumeration order is unspecified, so connections are not listed in any fixed
		// order.
		for(Enumeration connectionNames=connectionStatus.keys(); connectionNames.hasMoreElements();) {
			conName = (String) connectionNames.nextElement();
			alive = ((Boolean) connectionStatus.get(conName)).booleanValue();
			
			if(alive) out.println("    - " + conName + " : connected");
			else out.println("    - " + conName + " : unconnected");
		}
	}
}
