/*
 * Flags whether serial work is in progress and checks the executing thread.
 */
package jeus.jms.common.util;

public interface SerialExecutionLock {

  boolean checkExecutor();
  
  boolean isExecuting();

  void setExecuting(boolean isExecuting);

}
