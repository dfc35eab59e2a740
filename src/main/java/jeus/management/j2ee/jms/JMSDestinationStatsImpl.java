/*
 * Holds a destination's single message-count statistic in the inherited table. The getter returns
 * whatever is stored under MessageCount, and createMessageCount builds and stores the statistic
 * when callers find nothing.
 */
package jeus.management.j2ee.jms;

import jeus.management.j2ee.statistics.CountStatisticImpl;
import jeus.management.j2ee.statistics.StatsImpl;

/** Implementation of StatsImpl for JMSDestinationStats */
public class JMSDestinationStatsImpl extends StatsImpl {
    ////////////////////////////////////////
    // Constant Definitions
    ////////////////////////////////////////
    public String MessageCount = "MessageCount";

    ////////////////////////////////////////
    // getMessageCount
    ////////////////////////////////////////
    public CountStatisticImpl getMessageCount()
    {
        return (CountStatisticImpl) getStatistic(MessageCount);
    }

    protected CountStatisticImpl createMessageCount() {
        // Counted in messages and described as the number of messages remaining at the
        // destination.
        CountStatisticImpl messageCount = new CountStatisticImpl(MessageCount,
                "message", // Unit 
                "the number of messages remained" // Description
        );
        setStatistic(messageCount);
        return messageCount;
    }
}
