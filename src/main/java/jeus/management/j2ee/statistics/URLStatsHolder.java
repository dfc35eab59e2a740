/*
 * Wraps statistic holders for URL statistics and turns them into a URLStatsImpl value object.
 * toValueObject builds a new one from getStatisticImplMap on each call.
 */
package jeus.management.j2ee.statistics;

import java.util.Hashtable;

/**
 * Holder class for URLStats
 */
public class URLStatsHolder extends StatsHolder {

    public URLStatsHolder() {
        super();
    }

    /**
     * @param statMap
     */
    public URLStatsHolder(Hashtable<String, StatisticHolder> statMap) {
        super(statMap);
    }

    /* (non-Javadoc)
     * @see jeus.management.j2ee.statistics.StatsHolder#toValueObject()
     */
    @Override
    public URLStatsImpl toValueObject() {

        return new URLStatsImpl(getStatisticImplMap());
    }

}
