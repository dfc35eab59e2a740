/*
 * Periodic Monitor job that has every context group check its thread pools, plus its JSP wrapper
 * count when that group's MAX_JSPCOUNT value is positive.
 */
package jeus.servlet.common;

import java.util.Enumeration;
import java.util.Hashtable;

import jeus.servlet.engine.ContextGroup;

public class ThreadPoolMonitor extends Monitor {
	private Hashtable contextGroups = null;

	public ThreadPoolMonitor(Hashtable ctxGroups) {
		super("ThreadPoolMonitor");
		contextGroups = ctxGroups;
	}
	
	protected void doJob() {
		ContextGroup contextGroup;
		for (Enumeration ctxGroups = contextGroups.elements(); ctxGroups.hasMoreElements();) {
			contextGroup = (ContextGroup) ctxGroups.nextElement();
			contextGroup.checkThreadPools();
			// A zero or negative value skips the JSP wrapper check for that group.
			if (contextGroup.getContextGroupProperties().MAX_JSPCOUNT.value > 0) {
				contextGroup.checkJspWrapperCount();
			}
		}
	}
}
