/*
 * Holds the named count statistics for a session manager. The constructor registers eight
 * statistics by name, each with a unit of bytes or count and a description. Each public getter
 * looks its statistic up by the same name and returns it as a CountStatistic. Creation and lookup
 * share the name constants below, so the constant used in a create method and in its getter must
 * stay identical. Besides the interface's members, the class also registers an active-session
 * count, which only callers holding this concrete type can reach through getActiveSessionCount.
 */
package jeus.server.service;

import javax.management.j2ee.statistics.CountStatistic;

import jeus.management.j2ee.statistics.CountStatisticImpl;
import jeus.management.j2ee.statistics.StatsImpl;

public class SessionManagerStatsImpl
extends StatsImpl
implements SessionManagerStats {
    /**
     * Each constant is both the key passed to setStatistic and getStatistic and the statistic's
     * exposed name; changing one changes both.
     */
    public static final String ACTIVE_SESSION_COUNT = "ActiveSessionCount";
    public static final String PASSIVATED_SESSION_COUNT = "PassivatedSessionCount";
    public static final String TOTAL_SESSION_COUNT = "TotalSessionCount";
    public static final String TOTAL_SESSION_MEMORY = "TotalSessionMemory";
    public static final String SESSION_PEAK_MEMORY = "SessionPeakMemory";

    /**
     * The key text starts with the interval and differs from the constant's name, so lookups must
     * go through the constant and not a spelled-out string.
     */
    public static final String SESSION_MEMORY_1_MIN = "1minSessionMemory";
    public static final String SESSION_MEMORY_5_MIN = "5minSessionMemory";
    public static final String SESSION_MEMORY_15_MIN = "15minSessionMemory";
    
    /**
     * Each getter depends on its statistic having been registered here; dropping a create call
     * leaves that getter looking up a name that was never set.
     */
    public SessionManagerStatsImpl()
    {
        createTotalSessionMemory();
        createSessionPeakMemory();
        createMemory1MinuteAverage();
        createMemory5MinuteAverage();
        createMemory15MinuteAverage();
        createActiveSessionCount();
        createPassivatedSessionCount();
        createTotalSessionCount();
    }

    /**
     * Every create method follows one pattern: build the statistic with name, unit and
     * description, register it with setStatistic, and return it; the constructor ignores the
     * returned value.
     */
    private CountStatisticImpl createTotalSessionMemory() {
            CountStatisticImpl stat = new CountStatisticImpl(TOTAL_SESSION_MEMORY,
                "bytes", "the memory of in-memory sessions");
        setStatistic(stat);
        return stat;
    }
    /**
     * The value stored under the key is cast to CountStatisticImpl, so storing any other statistic
     * type under this name would make this getter throw.
     */
    public CountStatistic getTotalSessionMemory() {
        return (CountStatisticImpl) getStatistic(TOTAL_SESSION_MEMORY);
    }

    private CountStatisticImpl createSessionPeakMemory() {
        CountStatisticImpl stat = new CountStatisticImpl(SESSION_PEAK_MEMORY,
            "bytes", "the peak memory of in-memory sessions");
        setStatistic(stat);
        return stat;
    }
    public CountStatistic getSessionPeakMemory() {
        return (CountStatisticImpl) getStatistic(SESSION_PEAK_MEMORY);
    }

    private CountStatisticImpl createMemory1MinuteAverage() {
        CountStatisticImpl stat = new CountStatisticImpl(SESSION_MEMORY_1_MIN,
            "bytes", "the memory of in-memory sessions(1min)");
        setStatistic(stat);
        return stat;
    }
    public CountStatistic getMemory1MinuteAverage() {
        return (CountStatisticImpl) getStatistic(SESSION_MEMORY_1_MIN);
    }

    private CountStatisticImpl createMemory5MinuteAverage() {
        CountStatisticImpl stat = new CountStatisticImpl(SESSION_MEMORY_5_MIN,
            "bytes", "the memory of in-memory sessions(5min)");
        setStatistic(stat);
        return stat;
    }
    public CountStatistic getMemory5MinuteAverage() {
        return (CountStatisticImpl) getStatistic(SESSION_MEMORY_5_MIN);
    }

    private CountStatisticImpl createMemory15MinuteAverage() {
        CountStatisticImpl stat = new CountStatisticImpl(SESSION_MEMORY_15_MIN,
            "bytes", "the memory of in-memory sessions(15min)");
        setStatistic(stat);
        return stat;
    }
    public CountStatistic getMemory15MinuteAverage() {
        return (CountStatisticImpl) getStatistic(SESSION_MEMORY_15_MIN);
    }

    private CountStatisticImpl createActiveSessionCount() {
        CountStatisticImpl stat = new CountStatisticImpl(ACTIVE_SESSION_COUNT,
                "count", "the number of in-memory sessions");
        setStatistic(stat);
        return stat;
    }
    /**
     * Not declared in SessionManagerStats, so callers that see only the interface cannot reach
     * this count.
     */
    public CountStatistic getActiveSessionCount() {
        return (CountStatisticImpl) getStatistic(ACTIVE_SESSION_COUNT);
    }

    private CountStatisticImpl createPassivatedSessionCount() {
        CountStatisticImpl stat = new CountStatisticImpl(PASSIVATED_SESSION_COUNT,
                "count", "the number of passivated sessions");
        setStatistic(stat);
        return stat;
    }
    public CountStatistic getPassivatedSessionCount() {
        return (CountStatisticImpl) getStatistic(PASSIVATED_SESSION_COUNT);
    }

    /**
     * A separate key from ACTIVE_SESSION_COUNT, so the total and active counts are kept as two
     * independent statistics.
     */
    private CountStatisticImpl createTotalSessionCount() {
        CountStatisticImpl stat = new CountStatisticImpl(TOTAL_SESSION_COUNT,
                "count", "the number of sessions");
        setStatistic(stat);
        return stat;
    }
    public CountStatistic getTotalSessionCount() {
        return (CountStatisticImpl) getStatistic(TOTAL_SESSION_COUNT);
    }
}
