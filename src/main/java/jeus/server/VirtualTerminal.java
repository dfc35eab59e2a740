/*
 * Supervises one engine-container child process on its own thread. During startup it copies the
 * child's stdout to the log and scans stderr for a reply framed by the marker string: an "ok"
 * reply yields the pid and engine names, while an "error" reply or the process exiting counts as a
 * failure. On success it registers with the container manager, signals the sync object, hands
 * stderr to a daemon ErrorTerminal and then blocks copying stdout. When stdout ends it kills the
 * pid and, if the terminal is still marked running, restarts the container or removes it. The
 * methods down, kill and killAndRestart share the running, restartCmd and iskill flags, and iskill
 * is guarded by synckill.
 */
package jeus.server;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;
import java.util.logging.Level;

import jeus.descriptor.jeusserver.EngineContainerDescriptor;
import jeus.management.JMXUtility;
import jeus.management.enterprise.agent.MEJBUtility;
import jeus.management.j2ee.J2EEServerMBean;
import jeus.security.util.LoginUtil;
import jeus.server.service.ContainerManagerService;
import jeus.server.util.EngineSync;
import jeus.util.CUtility;
import jeus.util.ErrorMsgManager;
import jeus.util.JeusException;
import jeus.util.JeusRuntimeException;
import jeus.util.logging.JeusLogger;
import jeus.util.message.JeusMessage_Manager;
import jeus.util.message.JeusMessage_Manager1;
import jeus.util.properties.JeusEngineContainerProperties;

public class VirtualTerminal extends Thread {
	
	/**
	 * Marker that frames the startup reply on stderr; the reply is the text between its first and
	 * second occurrence.
	 */
	public static final String magicNum = "973630";
	
	private Process container;
	private BufferedInputStream input;
	private BufferedInputStream error;
	private String nodeName;
	private String name;
	private Vector enginelist;
	private EngineContainerDescriptor ecdesc;
	private EngineSync sync = null;
	
	private boolean running = false;
	private boolean restartCmd = false;
	
	private ErrorTerminal errorTerminal;
	
	/**
	 * Lock that guards iskill together with every CUtility.kill call, so the pid is not killed
	 * after the run thread has claimed it.
	 */
	private Object synckill = new Object();
	private boolean iskill = false;
	
	private J2EEServerMBean controller;

	private int pid = -1;

	/**
	 * Shared by the startup poll and the running stdout loop, which run one after the other on
	 * this thread.
	 */
	private byte[] buffer = new byte[51200];

	/**
	 * Restart attempts made by reforkContainer, spaced RETRY_PERIOD (20 seconds) apart; RETRY_TO
	 * is the pause taken when even logging runs out of memory.
	 */
	private final static int NUM_RESTART = 10;
	private final static long RETRY_PERIOD = 20000;
	// 10 second
	private final static int RETRY_TO = 10 * 1000;

	private final static long KILL_WAIT_TIME = 2000l;
	
	protected ContainerManagerService containerManager;

	private static JeusLogger logger = (JeusLogger) JeusLogger
			.getLogger("jeus");

	
	public VirtualTerminal(Process container, String group, EngineContainerDescriptor ecdesc, EngineSync sync, ContainerManagerService containerManager) {
        super("jeus.server.VirturalTerminal");
			this.container = container;
			this.ecdesc = ecdesc;
			this.input = new BufferedInputStream(container.getInputStream(),51200);
			this.error = new BufferedInputStream(container.getErrorStream(),51200);
			this.containerManager = containerManager;
			this.nodeName = group;
			this.name = ecdesc.getName();
			this.sync = sync;
	}
	/**
	 * Sets only the thread name and the manager; the process, streams, descriptor and sync stay
	 * null.
	 */
	public VirtualTerminal(String name, ContainerManagerService containerManager) {
        super(name);
		this.containerManager = containerManager;
	}
	
	/**
	 * Polls both streams without blocking, with stdout taking priority. Returns true once an "ok"
	 * reply is parsed, and false after reporting failure to the manager and the sync object.
	 */
	private boolean waitForContainer() throws IOException {		

		StringBuffer containerErrMsgBuffer = new StringBuffer();
		boolean beforeFirstMagicNum=true;
		
		while (true) {
			int avail = input.available();
			if (avail > 0) {
				writeTerminalInit(avail);
			} else {
				int len;
				String msg;
				avail = error.available();
				if (avail > 0) {
					// Reads at most the available byte count, capped at the buffer size, so the
					// read does not block.
					len = error.read(buffer, 0, avail > buffer.length ? buffer.length : avail);
					msg = new String(buffer, 0, len);
					containerErrMsgBuffer.append(msg);
					// Searches the whole accumulated text, so a marker split across two reads is
					// still found.
					int magicIdx=containerErrMsgBuffer.toString().indexOf(magicNum);
					if(magicIdx<0) {
						// Stderr chunks that arrive before any marker appears are logged as they
						// come.
						logger.directLog2(msg, true);
						continue;
					} else {
						// find first magic number!!
						if(beforeFirstMagicNum) {
							// ignore all thins before first magic number!!
							beforeFirstMagicNum=false;
							// Drops everything up to and including the first marker, so
							// "noise973630ok(...)973630" becomes "ok(...)973630" and the next
							// search finds the closing marker.
							containerErrMsgBuffer=new StringBuffer(containerErrMsgBuffer.substring(magicIdx+magicNum.length()));
							magicIdx=containerErrMsgBuffer.toString().indexOf(magicNum);
							if(magicIdx<0) continue;
						}
						msg=containerErrMsgBuffer.substring(0, magicIdx); // Comparison should be done with string leaving out magic number!! 
						if (msg.startsWith("ok")) {
							parseResults(msg);
							return true;
						} else if (msg.startsWith("error")) {
							containerManager.containerFailure(this);
							sync.fail();
							if (logger.isLoggable(JeusMessage_Manager1._461_LEVEL))
								logger.log(JeusMessage_Manager1._461_LEVEL,
										JeusMessage_Manager1._461, name);
							return false;
						}
					}
				} else {
					try {
						// exitValue throws IllegalThreadStateException while the child is still
						// alive, so reaching the next line means it exited before replying.
						container.exitValue();
						containerManager.containerFailure(this);
						sync.fail();
						if (logger.isLoggable(JeusMessage_Manager1._462_LEVEL))
							logger.log(JeusMessage_Manager1._462_LEVEL,
									JeusMessage_Manager1._462, name);
						return false;
					} catch (IllegalThreadStateException ex) {
						try {
							// Child is alive but silent, so the loop polls again after 100 ms.
							Thread.sleep(100);
						} catch (InterruptedException exc) {
						}
					}
				}
			}
		}
	}
	

	public void run() {
		try {
			if (!waitForContainer())
				return;
			// Registration comes before sync.success, and the ErrorTerminal takes over stderr only
			// after the startup poll has stopped reading it.
			containerManager.registerContainer(nodeName, name, enginelist, this);
			sync.success(name);
			if (logger.isLoggable(JeusMessage_Manager._303_LEVEL))
				logger.log(JeusMessage_Manager._303_LEVEL, JeusMessage_Manager._303,
						new String[] { name, Integer.toString(pid) });
			
			this.running = true;
			this.errorTerminal = new ErrorTerminal(error);
			this.errorTerminal.setDaemon(true);
			this.errorTerminal.start();
		} catch (Throwable t) {
			if (logger.isLoggable(JeusMessage_Manager._302_LEVEL)) {
				logger.log(JeusMessage_Manager._302_LEVEL, JeusMessage_Manager._302, name, t);
			}
			try {
				containerManager.containerFailure(this);
			} catch (Throwable e) {
				if (logger.isLoggable(JeusMessage_Manager._304_LEVEL)) {
					logger.log(JeusMessage_Manager._304_LEVEL, JeusMessage_Manager._304, e);
				}
			}
			sync.fail();
			return;
		}
		try {
			// writeTerminalRunning never returns normally, so the catch block always runs when
			// stdout ends or fails.
			writeTerminalRunning();
		} catch (Throwable ex) {
			// Setting iskill under the lock makes later kill and killAndRestart calls return early
			// instead of killing the same pid again.
			synchronized (synckill) {
				CUtility.kill(pid);
				this.iskill = true;
			}
			// down(false) and killAndRestart clear running, so an intended shutdown, or a restart
			// already handled by killAndRestart, skips this refork.
			if (running) {
				if (logger.isLoggable(JeusMessage_Manager._305_LEVEL)) {
					logger.log(JeusMessage_Manager._305_LEVEL, JeusMessage_Manager._305,
							name, ex);
				}
				reforkContainer();
			}
		}
	}
	/**
	 * Sends a severe notification, choosing the text by restartCmd. On a requested restart it
	 * waits for the old process to exit. It then either retries startContainer or deregisters the
	 * terminal, depending on the restart property.
	 */
	private void reforkContainer() {
		try {
			String msg;
			if (restartCmd) {
				msg = ErrorMsgManager.getLocalizedString(
						JeusMessage_Manager._306, name);
				
			} else {
				msg =  ErrorMsgManager.getLocalizedString(
						JeusMessage_Manager._307, name);
			}
			
			if( logger.isLoggable(Level.SEVERE) )
			{
				JeusServer.logger.sendEmailNotification(Level.SEVERE, msg);
			}
			
		} catch (Throwable e) {
			if (logger.isLoggable(JeusMessage_Manager._257_LEVEL)) {
				logger.log(JeusMessage_Manager._257_LEVEL, JeusMessage_Manager._257, e);
			}
		}
		if (restartCmd) {
			try {
				container.waitFor();
			} catch (InterruptedException ie) {
			}
		}
		if (JeusEngineContainerProperties.CONTAINER_RESTART) {
			for (int i = 0; i < NUM_RESTART; i++) {
				boolean ret = false;
                // Each attempt runs under a code-subject login, and the finally block logs out
                // even when startContainer throws.
                LoginUtil.loginCodeSubjectWithRuntimeException();
				try {
					ret = containerManager.startContainer(nodeName, name, ecdesc, enginelist, true);
				} catch (Throwable e) {
					// An exception moves on to the next attempt at once, without the 20-second
					// pause that a false result gets.
					continue;
				} finally {
					LoginUtil.logoutWithRuntimeException();
				}
				if (ret)
					return;
				try {
					Thread.sleep(RETRY_PERIOD);
				} catch (InterruptedException ie) {
				}
			}
		} else {
			try {
				containerManager.removeVirtualTerminal(nodeName, name);
			} catch (Throwable e) {
				if (logger.isLoggable(JeusMessage_Manager._308_LEVEL)) {
					logger.log(JeusMessage_Manager._308_LEVEL, JeusMessage_Manager._308,
							new Object[] { nodeName, name }, e);
				}
			}
		}
	}
	/**
	 * Copies stdout to the log until end of stream, then throws. After an OutOfMemoryError it runs
	 * gc and tries to log; if that also fails it sleeps ten seconds, then resumes reading.
	 */
	private void writeTerminalRunning() throws IOException {
		int len;
		while (true) {
			try {
				while ((len = input.read(buffer)) != -1){
					logger.directLog2(new String(buffer, 0, len),
						JeusEngineContainerProperties.flushing);
				}
				throw new JeusServerException(JeusMessage_Manager._337);
			} catch (OutOfMemoryError er) {
				System.gc();
				try {
					if (logger.isLoggable(JeusMessage_Manager._309_LEVEL)) {
						logger.log(JeusMessage_Manager._309_LEVEL, JeusMessage_Manager._309);
					}
				} catch (OutOfMemoryError err) {
					try {
						Thread.sleep(RETRY_TO);
					} catch (InterruptedException e) {
					}
				}
			}
		}
		
	}
    private void writeTerminalInit(int avail) throws IOException {
        // Reads only the bytes reported available, so the startup poll never blocks on stdout.
        int len = input.read(buffer, 0, avail > buffer.length? buffer.length: avail);
        logger.directLog2(new String(buffer, 0, len),
            JeusEngineContainerProperties.flushing);
    				
    }
	/**
	 * A restart request only sets restartCmd, which selects the notification text, makes refork
	 * wait for the process and silences the ErrorTerminal's end-of-stream log. A shutdown clears
	 * running instead.
	 */
	public void down(boolean forRestart) {
		if (forRestart)
			restartCmd = true;
		else {
			running = false;
			if (this.errorTerminal != null)
				this.errorTerminal.down();
		}
	}
	/**
	 * Expects text like "ok(1234)[a,b]": index 3 up to ')' gives pid 1234, and the bracket
	 * contents split on commas give the engines "a" and "b". Empty brackets yield one empty name.
	 * Parse errors are logged and leave pid at -1.
	 */
	private void parseResults(String msg) {
		try {
			pid = Integer.parseInt(msg.substring(3, msg.indexOf(')')));

			enginelist = new Vector();
			String engines = msg.substring(msg.indexOf('[') + 1, msg
					.indexOf(']'));
			int idx = 0;
			while (true) {
				idx = engines.indexOf(',');
				if (idx == -1) {
					enginelist.add(engines);
					break;
				} else {
					enginelist.add(engines.substring(0, idx));
					engines = engines.substring(idx+1);
				}
			}
		} catch (Throwable t) {
			if (logger.isLoggable(JeusMessage_Manager._310_LEVEL)) {
				logger.log(JeusMessage_Manager._310_LEVEL,
						JeusMessage_Manager._310, new String[] { name, msg }, t);
			}
		}
	}
	public int getPID() {
		return pid;
	}
	/**
	 * Dumps threads and kills the pid under the lock, then waits two seconds. If the run thread
	 * has since set iskill, it handles the refork. Otherwise clearing running makes the run thread
	 * skip it, and a VirtualDestroyThread does it instead.
	 */
	public int killAndRestart() throws JeusServerException {
		try {
			int result;
			
			synchronized (this.synckill) {
				if (this.iskill)
					return 0;
				CUtility.dumpThreads(pid);
				result = CUtility.kill(pid);
			}
			if (result != 0 && !this.iskill) {
				throw new JeusServerException(JeusMessage_Manager._311, name);
			}
			Thread.sleep(KILL_WAIT_TIME);
			synchronized (synckill) {
				if (iskill)
					return 0;
				this.running=false;
			}
			if (logger.isLoggable(JeusMessage_Manager._312_LEVEL)) {
				logger.log(JeusMessage_Manager._312_LEVEL,
						JeusMessage_Manager._312, new Integer(pid));
			}
			VirtualDestroyThread vdt = new VirtualDestroyThread(this);
			vdt.start();
			if (logger.isLoggable(JeusMessage_Manager._313_LEVEL)) {
				logger.log(JeusMessage_Manager._313_LEVEL,
						JeusMessage_Manager._313);
			}
			return 0;
		} catch (Throwable te) {
			throw new JeusServerException(JeusMessage_Manager._311, name, te);
		}
	}
	public Process getContainer() {
		return container;
	}
	public String getContainerName() {
		return name;
	}
	/**
	 * Does nothing once iskill is set, and reports a nonzero kill result as an exception.
	 */
	public void kill() throws JeusServerException {
		int result;
		synchronized (this.synckill) {
			if (this.iskill)
				return;
			result = CUtility.kill(pid);
		}
		if (result != 0)
			throw new JeusServerException(JeusMessage_Manager._311, name);
	}
	public void checkAlive() {
		// Looks up the J2EEServer MBean proxy by container name only once and keeps it for later
		// calls. Lookup failures are rethrown, but anything thrown by the checkAlive call itself
		// is ignored.
		if (this.controller == null) {
			MEJBUtility utility = null;
			try {
				utility = MEJBUtility.getMEJBUtility();
				this.controller = JMXUtility.getProxy(
						utility, JMXUtility.queryJ2EEServer(utility, name), J2EEServerMBean.class, false);
            } catch (Exception e) {
                throw new JeusRuntimeException(e);
			}
		}
        LoginUtil.loginCodeSubjectWithRuntimeException();
		try {
			if (logger.isLoggable(JeusMessage_Manager._314_LEVEL)) {
				logger.log(JeusMessage_Manager._314_LEVEL,
						JeusMessage_Manager._314, name);
			}
			this.controller.checkAlive();
    	} catch (Throwable e) {
		} finally {
			LoginUtil.logoutWithRuntimeException();
		}
		return;
	}
	/**
	 * Logs stderr once startup is done. End of stream is turned into an exception so the loop
	 * exits through the catch, which logs the loss only when neither down nor a restart request
	 * preceded it.
	 */
	class ErrorTerminal extends Thread {
        private byte[] errbuffer = new byte[51200];
		private InputStream err;
		private boolean running = false;

		public ErrorTerminal(InputStream err) {
            super("jeus.server.ErrorTerminal");
            this.err = err;
			this.running = true;
		}
		public void run() {
			try {
				int len;
				while (true) {
					len = err.read(errbuffer);
					if (len != -1) {
						logger.directLog2(new String(errbuffer, 0, len), true);
					} else
						throw new JeusException(JeusMessage_Manager._338);
				}
			} catch (Throwable e) {
				if (running && !restartCmd) 
					if (logger.isLoggable(JeusMessage_Manager._315_LEVEL)) 
						logger.log(JeusMessage_Manager._315_LEVEL, JeusMessage_Manager._315, e);
			}
		}

		public void down() {
			this.running = false;
		}
	}
	/**
	 * Runs the refork on its own thread so killAndRestart returns without waiting through up to
	 * ten 20-second retries.
	 */
	class VirtualDestroyThread extends Thread {
		private VirtualTerminal vt = null;
		public VirtualDestroyThread(VirtualTerminal vt) {
			this.vt = vt;
		}
		public void run() {
			try {
				vt.reforkContainer();
			} catch (Throwable te) {
				if (logger.isLoggable(JeusMessage_Manager._294_LEVEL)) {
					logger.log(JeusMessage_Manager._294_LEVEL,
							JeusMessage_Manager._294, te);
				}
			}
		}
	}
}
