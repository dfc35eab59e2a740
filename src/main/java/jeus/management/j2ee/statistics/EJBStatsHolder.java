package jeus.management.j2ee.statistics;

/**
 * The live statistics of an EJB; the bean container fills in the holders it keeps.
 */
public abstract class EJBStatsHolder extends StatsHolder {

  public abstract EJBStatsImpl toValueObject();
}
