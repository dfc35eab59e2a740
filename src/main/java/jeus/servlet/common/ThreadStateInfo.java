/*
 * Serializable snapshot of one worker thread's state and request statistics, whose public fields
 * are filled directly by the code that builds it. The mode given at construction picks how much
 * toString prints: running state, processing counters, or a full line with time, counters and URI.
 * getStatusString and getSmallDetail give short forms that ignore mode.
 */
package jeus.servlet.common;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;

public class ThreadStateInfo implements Serializable {
    /**
     * Values for mode that toString compares against. Any other mode prints only the bracketed
     * thread id.
     */
    public static int GET_RUNNING_STATE = 0;
    public static int GET_PROCESSING_INFO = 1;
    public static int GET_ALL_INFO = 2;
    public static int GET_ALL2_INFO = 3;
    /**
     * Formats checkTime in the full modes as year.month.day hour:minute:second.
     */
    public SimpleDateFormat df = new SimpleDateFormat("yyyy.MM.dd HH:mm:ss");

    public int mode;

    // common attribute
    public String threadId;

    // used when mode is running state
    public boolean active;
    public boolean blocked;
    public boolean reconnecting;
    /**
     * In toString this is labelled rt for a busy thread and wt for a waiting one.
     */
    public long elapsedTime;
    public String runningApp;
    public String qString;
    public boolean alive;

    public long requestCount;
    public long avgProcTime;
    public long totalRequestCount;
    /**
     * Milliseconds since the epoch, wrapped in a Date for df.
     */
    public long checkTime;
    public int step;
    public long totalAvgProcTime;

    /** The id of the Java thread (Thread.getId), by which a thread is traced or interrupted. */
    public long tid;

    public long getTid() {
        return tid;
    }

    public ThreadStateInfo(String threadId, int mode) {
        this.threadId = threadId;
        this.mode = mode;
    }
    
    /**
     * Flags are checked in priority order, so a thread with both blocked and active set reports
     * "blocked". "waiting" is returned only when all three flags are false.
     */
    public String getStatusString() {
    	if(blocked) return "blocked";
    	else if(reconnecting) return "reconnection";
        else if(active) return "active";
        else return "waiting";
    }
    
    /**
     * Always includes the URI, even for a waiting thread, and never includes qString.
     */
    public String getSmallDetail() {
    	return "[rt=" + elapsedTime + " ms]" + "[req=" + requestCount + ", avgTime=" + avgProcTime + " ms, total=" + totalRequestCount
        + ", total avgTime=" + totalAvgProcTime + "ms ," + step + "]"
        + "[uri=" + runningApp + "]";
    }

    public String toString() {
        String stateString = "[" + threadId + "]";

        // The running-state form has no counters. The waiting case drops the URI.
        if(mode == GET_RUNNING_STATE) {
            if(blocked) stateString = stateString + "[blocked , rt=" + elapsedTime + " ms, " + "uri=" + runningApp + "]";
            else if(reconnecting) stateString = stateString + "[reconnecting , rt=" + elapsedTime + " ms, " + "uri=" + runningApp + "]";
            else if(active) stateString = stateString + "[active , rt=" + elapsedTime + " ms, " + "uri=" + runningApp + "]";
            else stateString = stateString + "[waiting, wt=" + elapsedTime + " ms]";

        } else if(mode == GET_PROCESSING_INFO) {
            stateString += "[reqs=" + requestCount + ", avgTime=" + avgProcTime + " ms, total=" + totalRequestCount + ", total avgTime=" + totalAvgProcTime + " ms]";
        } else if(mode == GET_ALL_INFO || mode == GET_ALL2_INFO) {
            if(blocked) {
                stateString = stateString + "[blocked , "+df.format(new Date(checkTime))+", rt=" + elapsedTime + " ms]";

                stateString += "[req=" + requestCount + ", avgTime=" + avgProcTime + " ms, total=" + totalRequestCount + ", total avgTime=" + totalAvgProcTime + " ms, " + step + "]";

                // The query string is appended only in GET_ALL2_INFO mode and only when it is
                // non-null. For example, runningApp "/a" with qString "x=1" gives "[uri=/a?x=1]",
                // while GET_ALL_INFO gives "[uri=/a]".
                if(mode == GET_ALL_INFO || qString == null) {
                    stateString += "[uri=" + runningApp + "][alive=" + alive +"]";
                } else {
                    stateString += "[uri=" + runningApp + "?" + qString + "][alive=" + alive +"]";
                }
            } else if(reconnecting) {
                stateString = stateString + "[reconnecting , "+df.format(new Date(checkTime))+", rt=" + elapsedTime + " ms]";

                stateString += "[req=" + requestCount + ", avgTime=" + avgProcTime + " ms, total=" + totalRequestCount + ", total avgTime=" + totalAvgProcTime + " ms, " + step + "]";

                if(mode == GET_ALL_INFO || qString == null) {
                    stateString += "[uri=" + runningApp + "][alive=" + alive +"]";
                } else {
                    stateString += "[uri=" + runningApp + "?" + qString + "][alive=" + alive +"]";
                }
            } else if(active) {
                stateString = stateString + "[active , "+df.format(new Date(checkTime))+", rt=" + elapsedTime + " ms]";

                stateString += "[req=" + requestCount + ", avgTime=" + avgProcTime + " ms, total=" + totalRequestCount + ", total avgTime=" + totalAvgProcTime + " ms, " + step + "]";

                if(mode == GET_ALL_INFO || qString == null) {
                    stateString += "[uri=" + runningApp + "][alive=" + alive +"]";
                } else {
                    stateString += "[uri=" + runningApp + "?" + qString + "][alive=" + alive +"]";
                }
            } else { 
                // A waiting thread in the full modes prints counters and alive but no URI.
                stateString = stateString + "[waiting, "+df.format(new Date(checkTime))+", wt=" + elapsedTime + " ms]";
                stateString += "[req=" + requestCount + ", avgTime=" + avgProcTime + " ms, total=" + totalRequestCount + ", total avgTime=" + totalAvgProcTime + " ms, " + step + "]" +
                               "[alive=" + alive +"]";
            }
        }
        return stateString;
    }
    
    public String getThreadId() {
    	return threadId;
    }
}
