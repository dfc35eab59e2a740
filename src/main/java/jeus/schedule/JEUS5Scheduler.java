/*
 * Provides one process-wide default scheduler that runs its work on a pooled executor and can be
 * published over RMI and JNDI. Either initializer succeeds only while no instance exists.
 * getDefaultInstance returns the existing instance or creates one with the no-argument
 * constructor. export registers the remote object and binds it under jeus_service/Scheduler, and
 * unexport undoes both.
 */
package jeus.schedule;

import java.rmi.server.UnicastRemoteObject;
import java.util.Hashtable;

import javax.naming.InitialContext;

import jeus.util.PooledExecutorFactory;
import EDU.oswego.cs.dl.util.concurrent.Executor;
import jeus.util.message.JeusMessage_Scheduler;

public class JEUS5Scheduler extends JEUSScheduler implements Scheduler {

  /**
   * Shared default instance, read and written only while initSync is held.
   */
  private static JEUS5Scheduler instance;
  private static final Object initSync = new Object ();

  public static JEUS5Scheduler initDefaultScheduler() {
    synchronized (initSync) {
      if (instance != null)
        throw new RuntimeException("Default scheduler is already initialized.");
      instance = new JEUS5Scheduler();
      return instance;
    }
  }

  public static JEUS5Scheduler initDefaultScheduler(int pool_min, int pool_max, long pool_keepalive) {
    synchronized (initSync) {
      if (instance != null)
        throw new RuntimeException("default scheduler is already initialized.");
      instance = new JEUS5Scheduler(pool_min, pool_max, pool_keepalive);
      return instance;
    }
  }

  /**
   * initDefaultScheduler locks initSync again, which does not block because Java monitors are
   * reentrant. The null check under the same lock means that call cannot throw here.
   */
  public static JEUS5Scheduler getDefaultInstance() {
    synchronized (initSync) {
      if (instance != null) return instance;
      else return initDefaultScheduler();
    }
  }

  public JEUS5Scheduler() {
    super();
  }

  public JEUS5Scheduler(int pool_min, int pool_max, long pool_keepalive) {
    super(pool_min, pool_max, pool_keepalive);
  }

  protected Executor initThreadPool(int pool_min, int pool_max, long pool_keepalive) {
    return PooledExecutorFactory.createPooledExecutor("SchedulerExecutor", pool_max, pool_min, pool_keepalive);
  }

  public void export() throws JeusSchedulerException {
    try {
      // A second export while exported does nothing. The flag is set only after the bind succeeds,
      // so after a failure a later call tries again.
      if (!exported) {
        UnicastRemoteObject.exportObject(this);
        Hashtable env = new Hashtable();
        //disable replication
        env.put("jeus.jndi.jns.replicatebindings", "false");
        env.put("jeus.jndi.jns.forcedbindings", "true");

        InitialContext ctx = new InitialContext(env);
        ctx.rebind("jeus_service/Scheduler", this);
        exported = true;
        log("JEUSScheduler is exported as "+"jeus_service/Scheduler");
      }
    } catch (Throwable ex) {
      // Any Throwable, errors included, is wrapped with the cause kept.
      throw new JeusSchedulerException(JeusMessage_Scheduler._2, ex);
    }
  }

  public void unexport() throws JeusSchedulerException {
    try {
      if (exported) {
        UnicastRemoteObject.unexportObject(this, true);
        Hashtable envs = new Hashtable();
        envs.put("jeus.jndi.jns.replicatebindings", "false");
        InitialContext ctx = new InitialContext(envs);
        ctx.unbind("jeus_service/Scheduler");
        log("JEUSScheduler is unexported.");
      }
    } catch (Throwable ex) {
      throw new JeusSchedulerException(JeusMessage_Scheduler._4, ex);
    } finally {
        // The flag is cleared even if unexporting or unbinding fails, so a later export runs the
        // whole export again.
        exported = false;
    }
  }
}
