/*
 * Builds one SessionManagerImpl for each descriptor entry and keys it by name, logging and
 * skipping any name already present. It shares that same table with a Timer thread. export()
 * requires two Runner checks to pass, then exports every manager, starts the timer, exports this
 * object over RMI and rebinds it in JNDI. While exported, the timer calls passivateSession on
 * every manager, then sleeps resolution milliseconds. unexport() undoes these steps and empties
 * the table, and getInfo() gathers one SessionManagerInfo per manager.
 */
package jeus.server.session;

import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.naming.InitialContext;

import jeus.descriptor.jeusserver.SessionManagerDescriptor;
import jeus.descriptor.jeusserver.SessionServerDescriptor;
import jeus.util.Logger;
import jeus.util.Runner;

/**
 * <code>SessionServerImpl</code> holds the configured session managers and
 * registers itself in JNDI as the remote session server.
 */
public class SessionServerImpl implements SessionServer {
	/**
	 * Keyed by descriptor name. The Timer holds this same Hashtable by reference, so managers
	 * added later by addSessionManagers are picked up on its next pass.
	 */
	private Hashtable sessionMans = new Hashtable();
	private Timer timer;

	/**
	 * creates a session manager for each descriptor entry
	 */
	public SessionServerImpl(SessionServerDescriptor desc) throws SessionServerException {
		Vector list = desc.getSessionManagerDescs();
		Enumeration e = list.elements();
		while (e.hasMoreElements()) {
			SessionManagerDescriptor descriptor = (SessionManagerDescriptor) e
				.nextElement();

			// On a duplicate name the first descriptor wins; each later one is only logged with
			// code 10014.
			if (sessionMans.containsKey(descriptor.getName())) {
				Logger.log(10014, descriptor.getName(), 0);
				//Duplicate SessionManager name
			} else {
				sessionMans.put(descriptor.getName(), new SessionManagerImpl(descriptor));
			}
		}

		// The timer is created here but not started; export() starts it. Resolution is passed
		// straight to Thread.sleep, so it is a pause in milliseconds between passes.
		timer = new Timer(sessionMans, desc.getResolution());
	}

	/**
	 * @param hostname String
	 * @exception SessionServerException
	 */
	public void export(String hostname) throws SessionServerException {
		try {
			if (!Runner.check(Runner.SESSIONSERVER))
				throw new SessionServerException("this license doesn't support session clustering");

			// Both checks must pass: SESSIONSERVER, plus at least one of BASEPLUS, SKYMAIL or
			// DEVELOPER; otherwise the same exception is raised.
			if (!Runner.check(Runner.BASEPLUS) && !Runner.check(Runner.SKYMAIL) && !Runner.check(Runner.DEVELOPER))
				throw new SessionServerException("this license doesn't support session clustering");

			Enumeration e = sessionMans.elements();
			while (e.hasMoreElements()) {
				((SessionManagerImpl) e.nextElement()).export();
			}

			// Managers are exported before the timer first calls passivateSession on them, and
			// before the server becomes reachable through RMI and JNDI.
			timer.start();

			UnicastRemoteObject.exportObject(this);

			InitialContext ctx = new InitialContext();
			// A hostname of "node1" binds "node1_SessionServer"; rebind replaces any object
			// already bound under that name.
			ctx.rebind(hostname + "_SessionServer", this);

			Logger.log(10015, 0); //SessionManager started

		} catch (Throwable ex) {
			// Every failure above, including the license exceptions, is rewrapped under code
			// 10016, so callers see a single error kind.
			throw new SessionServerException(10016, ex); //Error on starting SessionManager
		}
	}

	/**
	 * unexports this server, stops the timer and unexports all session managers
	 */
	public void unexport() {
		try {
			// Each step has its own catch, so a failed RMI unexport still lets the timer stop and
			// the managers unexport.
			try {
				// Passing true forces the unexport even while remote calls are in progress.
				UnicastRemoteObject.unexportObject(this, true);
			} catch (Throwable ex) {
				Logger.log(10018, ex, 0);
			}

			timer.unexport();

			Enumeration e = sessionMans.elements();
			while (e.hasMoreElements()) {
				try {
					((SessionManagerImpl) e.nextElement()).unexport();
				} catch (Throwable ex) {
					Logger.log(10017, ex, 0); //Error on unexport
				}
			}
			// The table is cleared only after every manager has been unexported. Because the timer
			// shares this table, any pass it is still finishing sees it empty.
			sessionMans.clear();
		} catch (Throwable ex) {
			Logger.log(10018, ex, 0); //Error on unexporting SessionServer
		}
	}

	/**
	 * added session mgr 
	 */
	public void addSessionManagers(SessionServerDescriptor desc)
		throws SessionServerException {
		Vector list = desc.getSessionManagerDescs();
		Enumeration e = list.elements();
		while (e.hasMoreElements()) {
			SessionManagerDescriptor descriptor = (SessionManagerDescriptor) e
				.nextElement();

			if (sessionMans.containsKey(descriptor.getName())) {
				Logger.log(10014, descriptor.getName(), 0);
			} else {
				SessionManagerImpl sessionmgr =
					new SessionManagerImpl(descriptor);
				sessionMans.put(descriptor.getName(), sessionmgr);

				// Unlike the constructor, each new manager is exported at once, because the server
				// is already running when this is called.
				sessionmgr.export();
			}
		}
	}

	/**
	 * @return SessionManagerInfo[]
	 * @exception RemoteException
	 */
	public SessionManagerInfo[] getInfo() throws RemoteException {
		// Hashtable methods lock this same monitor, so no put can change the size between
		// allocating the array and filling it.
		synchronized (sessionMans) {
		SessionManagerInfo sessionmgrInfo[] =
			new SessionManagerInfo[sessionMans.size()];

		sessionMans.size();
		int i = 0;
		Enumeration e = sessionMans.elements();
		while (e.hasMoreElements()) {
			sessionmgrInfo[i] = ((SessionManagerImpl) e.nextElement()).getInfo();
			i++;
		}
		return sessionmgrInfo;
		}
	}

	/**
	 * Daemon-style worker that repeatedly passivates sessions on every manager in the shared
	 * table. A failure in one manager is logged with code 10019, and the loop goes on to the next
	 * manager.
	 */
	public static class Timer extends Thread {
		private Hashtable sessionMans;
		private int resolution;
		/**
		 * Volatile so that the false written by unexport() on another thread is seen by the loop
		 * in run().
		 */
		private volatile boolean exported = true;
		private Thread t;

		public Timer(Hashtable sessionMans, int resolution) {
			super("jeus.server.session.SessionServerImpl$Timer");
			this.sessionMans = sessionMans;
			this.resolution = resolution;
		}

		public void unexport() {
			exported = false;
			// The interrupt cuts the sleep short; run() swallows the exception and then exits when
			// it rechecks the flag.
			interrupt();
		}

		public void run() {

			t = Thread.currentThread();

			while (exported) {
				Enumeration e = sessionMans.elements();
				while (e.hasMoreElements()) {
					try {
						((SessionManagerImpl) e.nextElement()).passivateSession();
					} catch (Throwable ex) {
						Logger.log(10019, ex, 0); //Error on session timeout
					}
				}

				try {
					Thread.sleep(resolution);
				} catch (Throwable ex) {
				}
			}
		}
	}
}
