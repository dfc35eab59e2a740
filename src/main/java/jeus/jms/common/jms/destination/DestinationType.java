/*
 * Destination kind codes; QueueImpl and TopicImpl return these same values from getType.
 */
package jeus.jms.common.jms.destination;

public class DestinationType {
  public static final int Queue = 1;
  public static final int Topic = 2;
}
