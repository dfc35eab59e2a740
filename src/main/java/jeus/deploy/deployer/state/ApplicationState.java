/*
 * Lists the lifecycle states of an application and sorts them with static helpers: one test for
 * states that count as serving, one for states that count as unavailable, and a mapping to
 * DASApplicationStatus.
 */
package jeus.deploy.deployer.state;

import jeus.application.das.status.DASApplicationStatus;

public enum ApplicationState {
	DOWNLOADING_APPFILE,
	DOWNLOADED_APPFILE,
	INSTALLED,
	DISTRIBUTING,
	DISTRIBUTED,
	STARTING,
	RUNNING,
	RETIRING,
	STOPPING,
	UNDISTRIBUTING,
	DELETING_APPFILE,
	DELETED_APPFILE;
	
	public static boolean isServiceProvidable(ApplicationState state) {
		// RETIRING counts as providing service, just as RUNNING does.
		return (state == RUNNING || state == RETIRING ? true : false);
	}
	
	public static boolean isServiceUnavailable(ApplicationState state) {
		return (state == DISTRIBUTED || state == STOPPING ? true : false);
	}
	
	/* returns null for states that have no DAS counterpart */
	public static DASApplicationStatus convertDASApplicationState(ApplicationState appState) {
		// A null state throws NullPointerException here instead of reaching default.
		switch (appState) {
			case DISTRIBUTED:
				return DASApplicationStatus.DISTRIBUTED;
			case RUNNING:
				return DASApplicationStatus.RUNNING;
			case DISTRIBUTING:
				return DASApplicationStatus.DISTRIBUTING;
			case STARTING:
				return DASApplicationStatus.STARTING;
			case STOPPING:
				return DASApplicationStatus.STOPPING;
			case UNDISTRIBUTING:
				return DASApplicationStatus.UNDISTRIBUTING;
			default:
				return null;
		}
	}
}
