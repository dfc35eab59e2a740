/*
 * Runs, as a Monitor job named "LogMonitor", a maintenance pass: the manager checks its redirected
 * standard log file, then every context group in the shared table checks its file cache and
 * session container, and the saved output streams are flushed.
 */
package jeus.servlet.common;

import java.io.PrintStream;
import java.util.Enumeration;
import java.util.Hashtable;

import jeus.servlet.engine.ContextGroup;

public class ContextGroupMonitor extends Monitor {
	private WebContainerManager manager;
	private Hashtable contextGroups = null;
	private PrintStream systemOut, systemErr;
	
	public ContextGroupMonitor(WebContainerManager manager, Hashtable contextGroups, PrintStream systemOut, PrintStream systemErr) {
		super("LogMonitor");
		this.manager = manager;
		this.systemOut = systemOut;
		this.systemErr = systemErr;
		this.contextGroups = contextGroups;
	}

	protected void doJob() {
		manager.checkRedirectedStdLogFile();
		
		Enumeration ctxGrps = contextGroups.elements();
		ContextGroup ctxGrp = null;
		boolean firstSet = true;
		
		while(ctxGrps.hasMoreElements()) {			
			ctxGrp = (ContextGroup)ctxGrps.nextElement();
			ctxGrp.checkFileCache();
			// Only the group enumerated first gets true; Hashtable order is unspecified, so which
			// group that is can change.
			ctxGrp.checkSessionContainer(firstSet);
			firstSet = false;	// initialize only first context group
		}
		
		// Either stream may be null and is then skipped.
		if (systemErr != null) { systemErr.flush(); }
		if (systemOut != null) { systemOut.flush(); }
	}
}
