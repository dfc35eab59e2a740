/*
 * Periodic Monitor job that walks the shared context-group table and has each group check its
 * sessions.
 */
package jeus.servlet.common;

import java.util.Enumeration;
import java.util.Hashtable;

import jeus.servlet.engine.ContextGroup;

public class SessionMonitor extends Monitor {
	private Hashtable contextGroups = null;
	
	SessionMonitor(Hashtable contextGroups) {
		super("SessionMonitor");
		this.contextGroups = contextGroups;
	}
	
	protected void doJob() {
		ContextGroup contextGroup = null;
		Enumeration groups = contextGroups.elements();
		boolean firstGroup = true;
		
		while(groups.hasMoreElements()) {
			contextGroup = (ContextGroup) groups.nextElement();
			// True is passed only to the first group the enumeration returns, and Hashtable order
			// decides which group that is.
			contextGroup.checkSessions(firstGroup);
			firstGroup = false;
		}
	}
}
