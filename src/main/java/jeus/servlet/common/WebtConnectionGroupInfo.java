package jeus.servlet.common;

import java.io.Serializable;

/**
 * Serializable snapshot of one WebT connection group: its name, its pool size and how many of
 * the pooled connections are free and in use.
 */
public class WebtConnectionGroupInfo implements Serializable {
    private String groupName;
    private int currentPoolSize;
    private int freeConnectionNum;
    private int activeConnectionNum;

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public int getCurrentPoolSize() {
        return currentPoolSize;
    }

    public void setCurrentPoolSize(int currentPoolSize) {
        this.currentPoolSize = currentPoolSize;
    }

    public int getFreeConnectionNum() {
        return freeConnectionNum;
    }

    public void setFreeConnectionNum(int freeConnectionNum) {
        this.freeConnectionNum = freeConnectionNum;
    }

    public int getActiveConnectionNum() {
        return activeConnectionNum;
    }

    public void setActiveConnectionNum(int activeConnectionNum) {
        this.activeConnectionNum = activeConnectionNum;
    }
}
