/*
 * Runs the scheduler as one process-wide instance, created lazily with double-checked locking on a
 * volatile field. When runAsService is set, export publishes the instance over RMI and binds it in
 * JNDI under a fixed name. unexport cancels all tasks, unbinds the name and unexports the object.
 * close clears the instance so that a later init builds a new one.
 */
package jeus.schedule;

import java.rmi.server.UnicastRemoteObject;
import java.util.Hashtable;

import javax.naming.InitialContext;

import jeus.util.JeusRefinedPooledExecutor;
import jeus.util.Logger;
import EDU.oswego.cs.dl.util.concurrent.LinkedQueue;
import EDU.oswego.cs.dl.util.concurrent.PooledExecutor;

public class JEUS4Scheduler extends JEUSScheduler implements Scheduler {

    private static volatile JEUS4Scheduler instance;
	private static Object initSync = new Object();

	/**
	 * runAsService takes effect only on the call that creates the instance; later calls return the
	 * existing scheduler unchanged.
	 */
	public static JEUS4Scheduler init(boolean runAsService) {
		if (instance != null) {
			return instance;
		}
		synchronized(initSync) {
			if (instance == null) {
				instance = new JEUS4Scheduler(runAsService);
			}
		}
		return instance;
	}

    protected JEUS4Scheduler(boolean runAsService) {
    	super(runAsService);
        log("Scheduler started.");
    }

    /**
     * Waiting tasks go into a LinkedQueue; the minimum pool size is taken from pool_max, and
     * pool_min is not passed on.
     */
    protected PooledExecutor initThreadPool(int pool_min, int pool_max, long pool_keepalive) {
    	
        JeusRefinedPooledExecutor pool = new JeusRefinedPooledExecutor("SchedulerExecutor", new LinkedQueue());
        pool.setDaemon();
        pool.setMinimumPoolSize(pool_max);
        pool.setKeepAliveTime(pool_keepalive);
        return pool;
    }

	/**
	 * Exports only once and only as a service; any failure is wrapped with code 11002 and exported
	 * stays false.
	 */
	public void export() throws JeusSchedulerException {
		try {
			if (!exported && runAsService) {
				UnicastRemoteObject.exportObject(this);
				Hashtable env = new Hashtable();
				env.put("jeus.jndi.jns.replicatebindings", "false");
				env.put("jeus.jndi.jns.forcedbindings", "true");
				InitialContext ctx = new InitialContext(env);
				schedulerExportName = "jeus_service/Scheduler";
				ctx.rebind(schedulerExportName, this);
				exported = true;
			}
		} catch (Throwable ex) {
			throw new JeusSchedulerException(11002, ex);
		}
	}

	/**
	 * Cancels all tasks even when nothing was exported; exported is reset in finally, so it ends
	 * false even if unbinding fails.
	 */
	public void unexport() throws JeusSchedulerException {
		try {
			cancelAll();
			if (exported) {
				Hashtable envs = new Hashtable();
				envs.put("jeus.jndi.jns.replicatebindings", "false");
		        InitialContext ctx = new InitialContext(envs);
		        ctx.unbind(schedulerExportName);
		        UnicastRemoteObject.unexportObject(this, true);
			}
		} catch (Throwable ex) {
			throw new JeusSchedulerException(11004, ex);
		} finally {
			exported = false;
		}
	}

	/**
	 * Clearing instance after super.close lets the next init create a fresh scheduler.
	 */
	public void close() throws JeusSchedulerException {
		super.close();
		instance = null;
	}

	public void log(String msg) {
        Logger.log(msg, 2);
	}
	
	public void log_fatal(String msg) {
		Logger.log(msg, 0);
	}

	public void log_debug(String msg) {
		Logger.log(msg, 3);
	}

}
