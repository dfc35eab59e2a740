/*
 * Creates threads for a pool, all in one ThreadGroup named after the raw prefix, each named
 * prefix, dash and a counter: prefix "io" gives "io-0", "io-1" and so on.
 */
package jeus.util;

import EDU.oswego.cs.dl.util.concurrent.ThreadFactory;

class JeusThreadFactory implements ThreadFactory {

  private String threadNamePrefix;

  private int sequence;

  private boolean isDaemon;

  private ThreadGroup threadGroup;

  JeusThreadFactory(String threadNamePrefix) {
    this.threadNamePrefix = threadNamePrefix + "-";
    threadGroup = new ThreadGroup(threadNamePrefix);
  }

  public Thread newThread(Runnable command) {
    Thread t = new JeusThread(command, this.threadNamePrefix, sequence, threadGroup);
    sequence++;
    t.setDaemon(isDaemon);
    return t;
  }

  /**
   * Only threads created afterwards get the new setting.
   */
  public void setDaemon(boolean daemon) {
    isDaemon = daemon;
  }

  public ThreadGroup getThreadGroup() {
    return threadGroup;
  }
}
