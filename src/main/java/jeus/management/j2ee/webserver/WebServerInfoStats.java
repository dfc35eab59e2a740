/*
 * Statistics a web server engine reports: a server count, an execution count and an average time.
 */
package jeus.management.j2ee.webserver;

import javax.management.j2ee.statistics.CountStatistic;
import javax.management.j2ee.statistics.Stats;
import javax.management.j2ee.statistics.TimeStatistic;

/**
 * Statistic information of WebServer Engine.
 */
public interface WebServerInfoStats extends Stats {

    public CountStatistic getSvrCount();

    public CountStatistic getExecCount();

    public TimeStatistic getAvgTime();
}
