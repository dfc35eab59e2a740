/*
 * Serializable snapshot of one pooled connection's state for console output. The fields are
 * package-private and have no setters, so after construction only code in this package fills them.
 */
package jeus.jdbc.connectionpool;

import java.io.Serializable;

public final class PooledConnectionInfo extends jeus.jdbc.info.JDBCPooledConnectionInfo implements Serializable {

	int generation;
	int useCount;
	String connectionId;
	boolean isActive;
	long stateChangedTime;

	public PooledConnectionInfo(int generation) {
		this.generation = generation;
	}
	
	public int getUseCount() {
		return useCount;
	}

	public String getConnectionId() {
		return connectionId;
	}

	public boolean isActive() {
		return isActive;
	}

	public int getGeneration() {
		return generation;
	}

	public long getStateChangedTime() {
		return stateChangedTime;
	}
	
}
