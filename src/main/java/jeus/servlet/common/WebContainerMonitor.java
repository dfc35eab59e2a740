/*
 * Runs one daemon thread that polls a fixed array of monitors against a shared clock counted in
 * seconds. The constructor fills the slots. startMonitor pushes the descriptor's check periods
 * into them and starts the thread. run calls each monitor with the current clock, sleeps until the
 * earliest time any of them asks for, then advances the clock. stopMonitor only clears flags,
 * which the loop reads at the top of each pass.
 */
package jeus.servlet.common;

import java.io.PrintStream;
import java.util.Hashtable;

import jeus.servlet.deployment.descriptor.ContainerMonitorDescriptor;
import jeus.servlet.loader.ClassLoadManager;

public class WebContainerMonitor implements Runnable {

	private static final int MAX_MONITORS = 4;

	// monitor codes
	public static final int THREAD_POOL_MONITOR = 0;
	public static final int SESSION_MONITOR = 2;
	public static final int SERVLET_MONITOR = 3;
	public static final int LOG_MONITOR = 1;

	private long currentTime = 0;
	
	private PrintStream systemOut;
	private PrintStream systemErr;
	
	private ContainerMonitorDescriptor desc;
	private String engineName;
	private volatile boolean running = false;
	private boolean destroyed = false;
	private Thread monitorThread;
	/**
	 * Indexed by the monitor codes above; run skips a null slot.
	 */
	private Monitor[] monitors = new Monitor[MAX_MONITORS];

	public WebContainerMonitor(WebContainerManager m, ContainerMonitorDescriptor desc,
		Hashtable groups, ClassLoadManager declManager, PrintStream o,
		PrintStream e, String serverName) {

		this.currentTime = 0;
		this.systemOut = o;
		this.systemErr = e;
		this.desc = desc;
		this.engineName = serverName;
		this.running = false;
		this.destroyed = false;

		monitors[THREAD_POOL_MONITOR] = new ThreadPoolMonitor(groups);
		monitors[SESSION_MONITOR] = new SessionMonitor(groups);
		monitors[SERVLET_MONITOR] = declManager;
		monitors[LOG_MONITOR] = new ContextGroupMonitor(m, groups, systemOut, systemErr);
	}

	private void setPeriods() {

		// in seconds
		monitors[THREAD_POOL_MONITOR].setPeriod((desc.getThreadPoolCheckPeriod() / 1000));
		monitors[SESSION_MONITOR].setPeriod((desc.getSessionCheckPeriod() / 1000));
		monitors[SERVLET_MONITOR].setPeriod(desc.getServletReloadCheckPeriod() / 1000);
		// The log monitor's period is fixed at 300 seconds, whatever the descriptor says.
		monitors[LOG_MONITOR].setPeriod(300000L / 1000L);
	}

	public void startMonitor() {
		// Periods are pushed on every call, even when no thread is started.
		setPeriods();

		synchronized (this) {
			// A thread starts only when the monitor is not stopped, no thread is running and the
			// descriptor enables monitoring; otherwise an existing thread is interrupted, which
			// cuts short its current sleep.
			if ((destroyed == false && running == false) && desc.isEnable()) {
				monitorThread = new Thread(this);
				monitorThread.setName(new StringBuffer().append(this.engineName)
						.append(".ContainerMonitor").toString());
				monitorThread.setDaemon(true);
				running = true;
				monitorThread.start();
			} else if (monitorThread != null) {
				monitorThread.interrupt();
			}
		}
	}

	public void stopMonitor() {
		synchronized (this) {
			// destroyed blocks any later start; the thread is not interrupted, so it exits only
			// after its current sleep.
			destroyed = true;
			running = false;
		}
	}

	public void run() {
		int size = monitors.length;
		long sleepTime, temp;
		currentTime = 0;

		while (running && monitorThread != null && desc.isEnable()) {
			sleepTime = Long.MAX_VALUE;

			for (int i = 0; i < size; i++) {
				temp = 0;
				if (monitors[i] != null) {
					try {
						temp = monitors[i].doMonitor(currentTime);
					} catch (Throwable t) {
						t.printStackTrace(System.out);
						// A failing monitor counts as -1, so it does not set this pass's wake
						// time, but it is still called on the next pass.
						temp = -1;
					}

					// Only positive results count, and the smallest becomes the next due time on
					// the same clock as currentTime.
					if (temp > 0)
						if (temp < sleepTime) {
							sleepTime = temp;
						}
				}
			}

			// If no monitor returned a positive time, the loop ends and the thread finishes.
			if (sleepTime == Long.MAX_VALUE) {
				break;
			}
			// Turns the due time into a delay: with currentTime 30 and results 60 and 330,
			// sleepTime becomes 60 - 30 = 30 seconds.
			sleepTime -= currentTime;

			try {
				monitorThread.sleep(sleepTime * 1000);
			} catch (InterruptedException ie) {
				synchronized (this) {
					monitorThread.interrupted();
				}
			}
			// The clock advances by the full planned delay, even when the sleep was interrupted
			// early.
			currentTime += sleepTime;
		}

		// Clearing running lets a later startMonitor start a fresh thread, unless stopMonitor has
		// been called.
		running = false;
	}
}
