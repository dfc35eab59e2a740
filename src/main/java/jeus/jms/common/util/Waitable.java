/*
 * Declares one callback, beforeWait, taking a connection factory version and a communication
 * entry.
 */
package jeus.jms.common.util;

import jeus.jms.common.net.CommunicationEntry;

public interface Waitable{
  public void beforeWait(int curConnectionFactoryVersion, CommunicationEntry commEntry) throws Exception;
}
