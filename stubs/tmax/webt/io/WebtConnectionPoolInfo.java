// Stand-in for the Tmax WebT client library's tmax.webt.io.WebtConnectionPoolInfo (no registry serves it): a snapshot
// of a connection group's settings and counts.
package tmax.webt.io;

import java.io.Serializable;

public class WebtConnectionPoolInfo implements Serializable {
	private final String groupName;
	private final int initCapacity, maxCapacity, incrementRate, maxIdleTime;
	private final int currentPoolSize, freeConnectionNum, waitingCount;

	public WebtConnectionPoolInfo(String groupName, int initCapacity, int maxCapacity, int incrementRate,
			int maxIdleTime, int currentPoolSize, int freeConnectionNum, int waitingCount) {
		this.groupName = groupName;
		this.initCapacity = initCapacity;
		this.maxCapacity = maxCapacity;
		this.incrementRate = incrementRate;
		this.maxIdleTime = maxIdleTime;
		this.currentPoolSize = currentPoolSize;
		this.freeConnectionNum = freeConnectionNum;
		this.waitingCount = waitingCount;
	}

	public String getGroupName() { return groupName; }
	public int getInitCapacity() { return initCapacity; }
	public int getMaxCapacity() { return maxCapacity; }
	public int getIncrementRate() { return incrementRate; }
	public int getMaxIdleTime() { return maxIdleTime; }
	public int getCurrentPoolSize() { return currentPoolSize; }
	public int getFreeConnectionNum() { return freeConnectionNum; }
	/** Connections handed out: those held less those idle. */
	public int getActiveConnectionNum() { return currentPoolSize - freeConnectionNum; }
	public int getWaitingCount() { return waitingCount; }
}
