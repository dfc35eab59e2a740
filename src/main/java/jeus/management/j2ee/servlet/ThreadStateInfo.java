/*
 * Holds a snapshot of one worker thread's state and request counters in public fields, and renders
 * it as text whose detail depends on the mode given at construction. Callers create it with a
 * string id, a numeric thread id and one of the four mode constants, then fill the public fields
 * directly before calling toString or getSmallDetail. The status is chosen in a fixed order:
 * blocked wins over reconnecting, which wins over active, and with none of these set the thread is
 * reported as waiting.
 */
package jeus.management.j2ee.servlet;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * This class is used to get thread state information of a service engine.
 */
public class ThreadStateInfo implements Serializable {

    /**
     * Fixed so that serialized copies stay compatible while the fields are unchanged.
     */
    private static final long serialVersionUID = 2197050811876223172L;

    /**
     * Mode values read by toString: 0 prints only the status entry, 1 only the request counters, 2
     * the status, counters, URI and alive flag, and 3 the same as 2 but with the query string
     * added when one is set.
     */
    public static int GET_RUNNING_STATE = 0;

    public static int GET_PROCESSING_INFO = 1;

    public static int GET_ALL_INFO = 2;

    public static int GET_ALL2_INFO = 3;

    /**
     * Formats checkTime as year.month.day hour:minute:second, used only in the two all-info modes.
     */
    public SimpleDateFormat df = new SimpleDateFormat("yyyy.MM.dd HH:mm:ss");
    public long tid;
    public int mode;

    public String threadId;
    public boolean active;
    public boolean blocked;
    public boolean reconnecting;

    /**
     * Printed after rt= for blocked, reconnecting or active threads and after wt= for waiting
     * ones, in milliseconds.
     */
    public long elapsedTime;
    public String runningApp;
    /**
     * Added after a question mark to runningApp only in GET_ALL2_INFO mode and only when it is not
     * null.
     */
    public String qString;

    public boolean alive;
    public long requestCount;
    public long totalProcTimePerMonitoring;
    public long successfulRequestCount;
    public long avgProcTime;

    public long totalRequestCount;
    public long totalProcTime;
    public long totalSuccessfulRequestCount;
    public long checkTime;
    public int step;
    public long totalAvgProcTime;

    public int totalAsynchronousProcessingCountPerMonitoring;
    public int totalAsynchronousProcessingCount;

    public ThreadStateInfo(String id, long tid, int mode) {
        this.threadId = id;
        this.mode = mode;
        this.tid = tid;
    }

    /**
     * Uses the same precedence as toString, so a thread flagged both blocked and active reports
     * blocked.
     */
    public String getStatusString() {
        if (blocked)
            return "blocked";
        else if (reconnecting)
            return "reconnecting";
        else if (active)
            return "active";
        else
            return "waiting";
    }

    /**
     * This method returns a thread state information of smaller size than {@link #toString()} method does.
     *
     * @return a thread state information of smaller size than {@link #toString()} method
     */
    public String getSmallDetail() {
        // Ignores mode and the status flags; always prints elapsed time, counters, step and
        // runningApp without the query string, and a null runningApp shows as uri=null.
        return "[rt=" + elapsedTime + " ms]" + "[req=" + requestCount + ", avgTime=" + avgProcTime + " ms, " + "total="
               + totalRequestCount + ", " + "total avgTime=" + totalAvgProcTime + "ms" + " ," + step + "]" + "["
               + "uri=" + runningApp + "]";
    }

    /**
     * This method returns thread state information.
     *
     * @return thread state information
     */
    @Override
    public String toString() {
        // Every mode starts with the bracketed thread id; a mode value outside 0 to 3 leaves only
        // that, e.g. [worker-1].
        StringBuilder state = new StringBuilder();

        state.append("[" + threadId + "]");

        if (mode == GET_RUNNING_STATE) {
            if (blocked) {
                state.append("[blocked , rt=" + elapsedTime + " ms, uri=" + runningApp + "]");
            } else if (reconnecting) {
                state.append("[reconnecting , rt=" + elapsedTime + " ms, uri=" + runningApp + "]");
            } else {
                if (active)
                    state.append("[active , rt=" + elapsedTime + " ms, uri=" + runningApp + "]");
                else
                    state.append("[waiting, wt=" + elapsedTime + " ms]");
            }
        } else if (mode == GET_PROCESSING_INFO) {
            state.append(
                    "[reqs=" + requestCount + ", avgTime=" + avgProcTime + " ms, " + "total=" + totalRequestCount
                    + ", " + "total avgTime=" + totalAvgProcTime + "ms" + "]");
        } else if ((mode == GET_ALL_INFO) || (mode == GET_ALL2_INFO)) {
            // Modes 2 and 3 share each branch below and differ only in whether qString is shown.
            if (blocked) {
                state.append("[blocked , " + df.format(new Date(checkTime)) + ", rt=" + elapsedTime + " ms]");
                state.append("[req=" + requestCount + ", avgTime=" + avgProcTime + " ms, " + "total="
                             + totalRequestCount + ", " + "total avgTime=" + totalAvgProcTime + "ms, " + step + "]");
                // For mode 3 with runningApp /app and qString a=1 this prints [uri=/app?a=1]; mode
                // 2, or a null qString, prints [uri=/app].
                if ((mode != GET_ALL_INFO) && (qString != null)) {
                    state.append("[uri=" + runningApp + "?" + qString + "]" + "[alive=" + alive + "]");
                } else {
                    state.append("[uri=" + runningApp + "]" + "[alive=" + alive + "]");
                }
            } else if (reconnecting) {
                state.append("[reconnecting , " + df.format(new Date(checkTime)) + ", rt=" + elapsedTime + " ms]");
                state.append("[req=" + requestCount + ", avgTime=" + avgProcTime + " ms, " + "total="
                             + totalRequestCount + ", " + "total avgTime=" + totalAvgProcTime + "ms, " + step + "]");
                if ((mode != GET_ALL_INFO) && (qString != null)) {
                    state.append("[uri=" + runningApp + "?" + qString + "]" + "[alive=" + alive + "]");
                } else {
                    state.append("[uri=" + runningApp + "]" + "[alive=" + alive + "]");
                }
            } else {
                if (active) {
                    state.append("[active , " + df.format(new Date(checkTime)) + ", rt=" + elapsedTime + " ms]");
                    state.append("[req=" + requestCount + ", avgTime=" + avgProcTime + " ms, " + "total="
                                 + totalRequestCount + ", " + "total avgTime=" + totalAvgProcTime + "ms, " + step
                                 + "]");

                    if ((mode != GET_ALL_INFO) && (qString != null)) {
                        state.append("[uri=" + runningApp + "?" + qString + "]" + "[alive=" + alive + "]");
                    } else {
                        state.append("[uri=" + runningApp + "]" + "[alive=" + alive + "]");
                    }
                } else {
                    // Waiting threads print no uri entry, only the timestamp, wait time, counters
                    // and alive flag.
                    state.append("[waiting, " + df.format(new Date(checkTime)) + ", wt=" + elapsedTime + " ms]");
                    state.append("[req=" + requestCount + ", avgTime=" + avgProcTime + " ms, " + "total="
                                 + totalRequestCount + ", " + "total avgTime=" + totalAvgProcTime + " ms, " + step
                                 + "]" + "[alive=" + alive + "]");
                }
            }
        }
        return state.toString();
    }

    public String getThreadId() {
        return threadId;
    }

    public long getTid() {
        return tid;
    }
}
