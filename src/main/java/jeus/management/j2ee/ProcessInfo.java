/*
 * Holds one snapshot of process figures supplied by the caller (pid, threads, scheduling values,
 * memory, page faults, CPU share and owner) together with this JVM's heap use, read at
 * construction time. Only getters read the fields, so the values do not change afterwards, and the
 * object can be serialized.
 */
package jeus.management.j2ee;

import java.io.Serializable;

public class ProcessInfo implements Serializable {
	private static final long serialVersionUID = -3955071982300948181L;
	private long pid;
	private long threadCount;
	private int priority;
	private int nice;
	private long memoryResident;
	private long memoryShare;
	private long memorySize;
	private long pageFaults;
	private double cpuPercent;
	
	private String userName;
	private String groupName;
	
	private long usedMemory;
	private long totalMemory;
	private double currentRatio;
	
	/**
	 * Read once when the class loads. As a static it is not serialized, so a deserialized copy
	 * sees the receiving JVM's limit, which Runtime reports as Long.MAX_VALUE when there is none.
	 */
	public static final long MAX_MEMORY = Runtime.getRuntime().maxMemory();
	
	public ProcessInfo(long pid, long threadCount, int priority, int nice, long memoryResident, long memoryShare,
			long memorySize, long pageFaults, double cpuPercent, String userName, String groupName) {
		super();
		this.pid = pid;
		this.threadCount = threadCount;
		this.priority = priority;
		this.nice = nice;
		this.memoryResident = memoryResident;
		this.memoryShare = memoryShare;
		this.memorySize = memorySize;
		this.pageFaults = pageFaults;
		this.cpuPercent = cpuPercent;
		this.userName = userName;
		this.groupName = groupName;
		
		// Used heap is total minus free. For example, a 512 MB total with 128 MB free gives 384 MB
		// used, and against a 1024 MB maximum the ratio is 37.5 percent.
		this.totalMemory = Runtime.getRuntime().totalMemory();
		this.usedMemory = totalMemory - Runtime.getRuntime().freeMemory();
		this.currentRatio = ((double)usedMemory/MAX_MEMORY) * 100.0D;
	}
	
	public long getPid() {
		return pid;
	}
	public long getThreadCount() {
		return threadCount;
	}
	public int getPriority() {
		return priority;
	}
	public int getNice() {
		return nice;
	}
	public long getMemoryResident() {
		return memoryResident;
	}
	public long getMemoryShare() {
		return memoryShare;
	}
	public long getMemorySize() {
		return memorySize;
	}
	public long getPageFaults() {
		return pageFaults;
	}
	public double getCpuPercent() {
		return cpuPercent;
	}
	public String getUserName() {
		return userName;
	}
	public String getGroupName() {
		return groupName;
	}
	public long getUsedMemory() {
		return usedMemory;
	}
	public long getTotalMemory() {
		return totalMemory;
	}
	public double getCurrentRatio() {
		return currentRatio;
	}
}
