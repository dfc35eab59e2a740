/*
 * Serializable snapshot of a connection pool's settings and counts, filled through setters and
 * read through getters, with no checks between fields.
 */
package jeus.external.tmax;

import java.io.Serializable;

public class WebtConnectionPoolInfo implements Serializable {
    private int initCapacity, maxCapacity, incrementRate, maxIdleTime;
    private String groupName;
    private int currentPoolSize, freeConnectionNum;

    public WebtConnectionPoolInfo() {}

    public void setGroupName(String groupname) { groupName = groupname; }
    public void setCurrentPoolSize(int num) { currentPoolSize = num; }
    public void setFreeConnectionNum(int num) { freeConnectionNum = num; }
    public void setInitCapacity(int cap) { initCapacity = cap; }
    public void setMaxCapacity(int cap) { maxCapacity = cap; }
    public void setIncrementRate(int cap) { incrementRate = cap; }
    public void setMaxIdleTime(int time) { maxIdleTime = time; }

    public String getGroupName() { return groupName; }
    public int getCurrentPoolSize() { return currentPoolSize; }
    public int getFreeConnectionNum() { return freeConnectionNum; }
    /**
     * Derived rather than stored: a pool of 10 with 4 free reports 6 active, and the result goes
     * negative if the free count was set above the current size.
     */
    public int getActiveConnectionNum() { return currentPoolSize-freeConnectionNum; }
    public int getInitCapacity() { return initCapacity; }
    public int getMaxCapacity() { return maxCapacity; }
    public int getIncrementRate() { return incrementRate; }
    public int getMaxIdleTime() { return maxIdleTime; }
}
