/*
 * Batches sessions queued by updateSession and writes them to the server on a fixed pool of worker
 * threads, each session id always going to the same worker. A worker keeps a map of pending
 * sessions keyed by internal id and a reusable output buffer. It waits on its lock until enough
 * adds arrive or a timeout passes, then swaps the map out and hands it to the manager's
 * updateSessionToServer. destroy clears the running flag and wakes every worker so each makes one
 * last flush before it exits.
 */
package jeus.servlet.session;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.HashMap;

import jeus.servlet.common.EngineProperties;
import jeus.servlet.util.ErrorLogger;
import jeus.servlet.util.JSVByteArrayOutputStream;
import jeus.util.JeusProperties;

final class StaleSessionManager
{
	private SessionManagerCentral3 manager;
	private ErrorLogger logger;
	private boolean running;
	private UpdateThread[] threads;
	private int hashkey = 0;

	StaleSessionManager(SessionManagerCentral3 manager, ErrorLogger logger)
	{
		this.manager = manager;
		this.logger = logger;
		this.running = true;
		// At least one thread is needed: with a count of zero the modulo in getUpdator throws
		// ArithmeticException.
		int count = EngineProperties.SESSION_UPDATE_THREADCOUNT;
		threads = new UpdateThread[count];
		for(int i=0; i<count; i++)
		{
			threads[i] = new UpdateThread(this, i);
			threads[i].start();
		}
	}

	private UpdateThread getUpdator(String id)
	{
		// Clearing the sign bit keeps the index non-negative for negative hash codes; e.g. hash -5
		// becomes 2147483643, which with 4 threads picks thread 3.
		int hash = id.hashCode() & 0x7FFFFFFF;
		return threads[ (hash % threads.length) ];
	}

	void updateSession(HttpSessionCentral session)
	{
		getUpdator(session.getInternalId()).add(session);
	}

	public void destroy()
	{
		// Workers test this flag on each loop pass; finish then wakes any worker parked in wait so
		// it sees the change without sitting out the timeout.
		running = false;
		for(int i=0; i<threads.length; i++) threads[i].finish();
	}

	private static class UpdateThread extends Thread
	{
		public HashMap staleSessions;
		private boolean waitingNotify;
		public JSVByteArrayOutputStream jbaos;
		private Object lock;
		private int staleCount;
		private final StaleSessionManager owner;

		UpdateThread(StaleSessionManager owner, int id) 
		{
			this.owner = owner;
			lock = new Object();
			waitingNotify = false;
			staleSessions = new HashMap();
			jbaos = new JSVByteArrayOutputStream(1024);
			staleCount = 0;
			setName("StaleSessionManager-"+id);
		}

		void add(HttpSessionCentral session)
		{
			synchronized(lock)
			{
				staleSessions.put(session.getInternalId(), session);
				// Counts every add, so repeated adds of one id raise the count even though the map
				// keeps a single entry for it.
				staleCount++;
				if(waitingNotify && staleCount >= EngineProperties.SESSION_UPDATE_TRIGGER) lock.notify();
			}
		}

		void finish()
		{
			synchronized(lock)
			{ 
				lock.notify(); 
			}
		}

		private void updateToServer()
		{
			HashMap table = null;
			try
			{
				waitingNotify = false;

				synchronized(lock)
				{
					// Waits only while running, so at shutdown whatever is pending is flushed at
					// once.
					if (owner.running && staleSessions.size() <= 0)
					{
						waitingNotify = true;
						try 
						{
							lock.wait(EngineProperties.SESSION_UPDATE_CHECKTO);
						}
						catch(InterruptedException ie) {}
						waitingNotify = false;
					}

					if(staleSessions.size() > 0)
					{
						// The full map is handed off and a fresh one installed under the lock, so
						// the slow server update below runs outside the lock while add keeps
						// filling the new map.
						table = staleSessions;
						staleSessions = new HashMap();
						staleCount = 0;
					}
					else table = null;
				}


				if(table != null) owner.manager.updateSessionToServer(table, jbaos, true);
			}
			catch (Throwable e)
			{
				// Any failure is logged and swallowed so the worker loop keeps going.
				owner.logger.log("fail to update sessions", e, 1);
			}
		}

		public void run()
		{
			while(owner.running) updateToServer();
			updateToServer(); // update stored session at shutdown time.

			HashMap table = staleSessions;
			int size = (table == null) ? 0 : table.size();

			owner.logger.log("[SESS-0000] stale session manager shutdowned. remained session size = "+size, 1);
		}
	}

	private static class TestThread extends Thread
	{
		private final StaleSessionManager owner;

		public TestThread(StaleSessionManager owner)
		{
			this.owner = owner;
		}

		/**
		 * Every five seconds writes each worker's pending map size and buffer size to a log file
		 * named after the routing engine name with ':' replaced by '_'.
		 */
		public void run()
		{
			PrintWriter writer = null;
			try
			{
				String ename = owner.manager.getSessionContainer().getContextGroup().getSessionRoutingEngineName();
				ename = ename.replace(':', '_');
				String fname = JeusProperties.JEUS_LOG_HOME + File.separator + ename + ".log";
				writer = new PrintWriter(new FileWriter(new File(fname)), true);
			}
			catch(IOException ioe)
			{
				ioe.printStackTrace();
				System.out.println("OOOOOOOOOOOOOOOPS");
				return;
			}

			try
			{
				while(true)
				{
					for(int i=0; i<owner.threads.length; i++)
					{
						writer.println(owner.threads[i].getName() + " : ssize = "+owner.threads[i].staleSessions.size() + ", bsize = " + owner.threads[i].jbaos.getByteArray().length+", maxcount = "+owner.threads[i].jbaos.getMaxCount());
					}
					try { Thread.sleep(5000); } catch(InterruptedException ie){}
				}
			}
			catch(Throwable t)
			{
				t.printStackTrace();
			}
		}
	}
}
