/*
 * Monitor job that first has the container manager check its redirected standard log file. It then
 * asks each context group in the shared table to check web application auto-deploy, and finally
 * flushes the error and output streams it was given.
 */
package jeus.servlet.common;

import java.io.PrintStream;
import java.util.Enumeration;
import java.util.Hashtable;

import jeus.servlet.engine.ContextGroup;

public class WebAppAutoDeployMonitor extends Monitor {

	private WebContainerManager manager;
	private Hashtable contextGroups = null;
	private PrintStream systemOut;
	private PrintStream systemErr;

	public WebAppAutoDeployMonitor(WebContainerManager manager, Hashtable contextGroups, PrintStream sysout, PrintStream syserr) {
		super("WebAppAutoDeployMonitor");
		this.manager = manager;
		this.systemOut = sysout;
		this.systemErr = syserr;
		this.contextGroups = contextGroups;
	}

	protected void doJob() {
		/**
		 * 새로운 표준출력 파일 재설정 모듈임.
		 */
		manager.checkRedirectedStdLogFile();

		/**
		 * check webapp auto deploy
		 */
		ContextGroup ctxGroup = null;
		// The table is the one passed in at construction, so groups added to it later are seen.
		for (Enumeration e = contextGroups.elements(); e.hasMoreElements();) {
			ctxGroup = (ContextGroup) e.nextElement();
			ctxGroup.checkWebappAutoDeploy();
		}
		
		// Either stream may be null; each is flushed only when present.
		if (systemErr != null)
		    systemErr.flush();
		if (systemOut != null)
		    systemOut.flush();
	}
}
