/*
 * Adds nothing to StatsImpl and only gives destination statistics their own type.
 */
package jeus.management.j2ee.statistics;

public class JMSDestinationStatsImpl extends StatsImpl{

}
