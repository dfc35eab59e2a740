/*
 * Runs queued messages one at a time on the calling thread, through hooks that subclasses
 * override. run records the current thread and then repeatedly takes a message from the inherited
 * queue. For each message it calls preExecution, execute and postExecution, and it stops on a null
 * message or when postExecution returns false. It then calls worksCompleted.
 */
package jeus.jms.common.util;

import javax.jms.JMSException;

import jeus.jms.common.message.MessageContainer;

public abstract class SerialExecutable extends SerialExecutionQueue {
  
  private Thread executor;
  
  public Thread executor() {
    // Reports the recorded thread only while execution is flagged as in progress.
    return isExecuting() ? executor : null;
  }
  
  public void run() {
    worksStarted();
    MessageContainer packet = getMessage();
    while (packet != null) {
      boolean completed = startWork(packet);
      if (!completed) break;
      packet = getMessage();
    }
    worksCompleted();
  }
  
  public void worksStarted() {
    executor = Thread.currentThread();
  }
  
  /**
   * A JMSException goes to exception and any other throwable, errors included, goes to failed.
   * postExecution runs in every case and decides whether the loop continues.
   */
  private boolean startWork(MessageContainer packet) {
    preExecution(packet);
    try {
      execute(packet);
    } catch (JMSException e) {
      exception(packet, e);
    } catch (Throwable t) {
      failed(packet, t);
    }
    return postExecution(packet);
  }
  
  public void preExecution(MessageContainer packet) {}
  
  public abstract void execute(MessageContainer packet) throws Exception;
  
  public boolean postExecution(MessageContainer packet) {
    return true;
  }
  
  public void exception(MessageContainer packet, JMSException e) {
  
  }
  
  public void failed(MessageContainer packet, Throwable t) {
  
  }
  
  public void worksCompleted() {}
  
}
