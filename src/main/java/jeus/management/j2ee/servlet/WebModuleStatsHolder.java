/*
 * Collects per-context web module counters: requests, successful requests, processing time,
 * asynchronous processing and several session sizes. Unlike the engine holder, its constructor
 * registers nothing; each statistic is added only when its create method is called, and the paired
 * getter looks it up by the same string name. toValueObject wraps the resulting statistics map in
 * a WebModuleStatsImpl.
 */
package jeus.management.j2ee.servlet;

import jeus.management.j2ee.statistics.CountStatisticHolder;
import jeus.management.j2ee.statistics.StatsHolder;

public class WebModuleStatsHolder extends StatsHolder {

    /**
     * Registered under the name RequestCount, the exact string getRequestCount looks up, so the
     * two must stay identical.
     */
    public CountStatisticHolder createTotalRequestCount() {
        CountStatisticHolder stat = new CountStatisticHolder("RequestCount", "request", "the number of total requests for a context");

        setStatistic(stat);
        return stat;
    }

    /**
     * Called before createTotalRequestCount, this looks up a name that has not been registered
     * yet.
     */
    public CountStatisticHolder getRequestCount() {
        return (CountStatisticHolder)getStatistic("RequestCount");
    }

    public CountStatisticHolder createSuccessfulRequestCount() {
        CountStatisticHolder stat = new CountStatisticHolder("SuccessfulRequestCount", "successful request", "the number of successful requests for a context");

        setStatistic(stat);
        return stat;
    }

    public CountStatisticHolder getSuccessfulRequestCount() {
        return (CountStatisticHolder)getStatistic("SuccessfulRequestCount");
    }

    /**
     * Processing time is held as a count statistic with unit label count; its description gives
     * the value in milliseconds.
     */
    public CountStatisticHolder createProcessingTime() {
        CountStatisticHolder stat = new CountStatisticHolder("ProcessingTime", "count", "the total time spend on processing requests (ms)");

        setStatistic(stat);
        return stat;
    }

    public CountStatisticHolder getProcessingTime() {
        return (CountStatisticHolder)getStatistic("ProcessingTime");
    }

    public CountStatisticHolder createAsynchronousProcessingCount() {
        CountStatisticHolder stat = new CountStatisticHolder("AsynchronousProcessingCount", "count", "the number of asynchronous requests");

        setStatistic(stat);
        return stat;
    }

    public CountStatisticHolder getAsynchronousProcessingCount() {
        return (CountStatisticHolder)getStatistic("AsynchronousProcessingCount");
    }

    /**
     * Calling a create method again builds a fresh holder with a zero history and passes it to
     * setStatistic under the same name.
     */
    public CountStatisticHolder createAllSessionsSize() {
        CountStatisticHolder stat = new CountStatisticHolder("AllSessionsSize", "count", "the number of all session in context");

        setStatistic(stat);
        return stat;
    }

    public CountStatisticHolder getAllSessionsSize() {
        return (CountStatisticHolder)getStatistic("AllSessionsSize");
    }

    public CountStatisticHolder createActiveSessionsSize() {
        CountStatisticHolder stat = new CountStatisticHolder("ActiveSessionsSize", "count", "the number of active session in context");

        setStatistic(stat);
        return stat;
    }

    public CountStatisticHolder getActiveSessionsSize() {
        return (CountStatisticHolder)getStatistic("ActiveSessionsSize");
    }

    public CountStatisticHolder createPassivateSessionsSize() {
        CountStatisticHolder stat = new CountStatisticHolder("PassivateSessionsSize", "count", "the number of passivated session in context");

        setStatistic(stat);
        return stat;
    }

    public CountStatisticHolder getPassivateSessionsSize() {
        return (CountStatisticHolder)getStatistic("PassivateSessionsSize");
    }

    /**
     * The getter sits before its create method here; file order has no effect, but the name must
     * match the one in createLocalSessionsSize.
     */
    public CountStatisticHolder getLocalSessionsSize() {
        return (CountStatisticHolder)getStatistic("LocalSessionsSize");
    }

    public CountStatisticHolder createLocalSessionsSize() {
        CountStatisticHolder stat = new CountStatisticHolder("LocalSessionsSize", "count", "the number of local session in context");

        setStatistic(stat);
        return stat;
    }

    /**
     * Only statistics whose create method has run are in the map handed to WebModuleStatsImpl.
     */
    @Override
    public WebModuleStatsImpl toValueObject() {
        return new WebModuleStatsImpl(getStatisticImplMap());
    }
}
