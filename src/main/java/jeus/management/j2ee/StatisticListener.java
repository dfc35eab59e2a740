/*
 * Declares a single callback, beforeStatistic, that takes no arguments and returns nothing.
 */
package jeus.management.j2ee;

public interface StatisticListener {
    public void beforeStatistic();
}
