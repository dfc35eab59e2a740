package jeus.util;

/**
 * Records which Runnable it is running and when it began, so other threads can read both.
 */
class JeusThread extends Thread {

  /***
   * Current Runnable's class name
   */
  private volatile String currentRunnableClassName;

  /***
   * Begin time
   */
  private volatile long beginTime;

  /***
   * Thread sequence
   */
  private int sequence;


  /***
   * Constructor
   *
   * @param command   Runnable
   * @param s   Thread name prefix
   * @param sequence    Thread sequence
   */
  public JeusThread(Runnable command, String s, int sequence, ThreadGroup threadGroup) {
    // The name is the prefix with the sequence appended: prefix "worker-" and sequence 3 give
    // "worker-3".
    super(threadGroup, command, s + sequence);
    this.sequence = sequence;
  }

  /***
   * set a Runnable's begin time and class name
   */
  public void beginRunnable(Runnable runnable) {
    beginTime = System.currentTimeMillis();
    currentRunnableClassName = runnable.getClass().getName();
  }

  /***
   * clear the current Runnable's class name
   */
  public void endRunnable() {
    // beginTime is left unchanged; only the class name shows whether a Runnable is running.
    currentRunnableClassName = null;
  }

  /***
   * get current Runnable's class name.
   */
  public String getCurrentRunnableClassName() {
    return currentRunnableClassName;
  }

  /***
   * get current Runnable begin time.
   */
  public long getBeginTime() {
    return beginTime;
  }

  /***
   * get Thread sequence
   */
  public int getSequence() {
    return sequence;
  }
}
