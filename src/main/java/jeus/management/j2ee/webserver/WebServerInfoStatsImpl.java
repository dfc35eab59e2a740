/*
 * Each getter looks up a statistic by a fixed name, "SvrCount", "ExecCount" or "AvgTime", in the
 * inherited StatsImpl store and casts it to its concrete type. getstats casts the result again to
 * update the values.
 */
package jeus.management.j2ee.webserver;

import javax.management.j2ee.statistics.CountStatistic;
import javax.management.j2ee.statistics.TimeStatistic;

import jeus.management.j2ee.statistics.CountStatisticImpl;
import jeus.management.j2ee.statistics.StatsImpl;
import jeus.management.j2ee.statistics.TimeStatisticImpl;

/**
 * Statistic information of WebServer Engine.
 */
public class WebServerInfoStatsImpl extends StatsImpl implements WebServerInfoStats {

    public CountStatistic getSvrCount() {
        return (CountStatisticImpl) getStatistic("SvrCount");
    }

    public CountStatistic getExecCount() {
        return (CountStatisticImpl) getStatistic("ExecCount");
    }

    public TimeStatistic getAvgTime() {
        return (TimeStatisticImpl) getStatistic("AvgTime");
    }

}
