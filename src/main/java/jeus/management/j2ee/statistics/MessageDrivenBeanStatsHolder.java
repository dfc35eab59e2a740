/*
 * Snapshots the live statistics into a serializable MessageDrivenBeanStatsImpl keyed by name.
 */
package jeus.management.j2ee.statistics;

public class MessageDrivenBeanStatsHolder extends EJBStatsHolder {

  public MessageDrivenBeanStatsImpl toValueObject() {
    return new MessageDrivenBeanStatsImpl(getStatisticImplMap());
  }
}
