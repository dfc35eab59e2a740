/*
 * Serializable holder of two memory figures, total and free, filled through setters and read
 * through getters, and returned by getVMInfo.
 */
package jeus.server.enginecontainer;

import java.io.Serializable;

public class VMInfo implements Serializable {
	private long totMemory;

	private long freeMemory;

	public VMInfo() {
	}

	public void setTotalMemory(long totMemory) {
		this.totMemory = totMemory;
	}

	public void setFreeMemory(long freeMemory) {
		this.freeMemory = freeMemory;
	}

	public long getTotalMemory() {
		return totMemory;
	}

	public long getFreeMemory() {
		return freeMemory;
	}
}
