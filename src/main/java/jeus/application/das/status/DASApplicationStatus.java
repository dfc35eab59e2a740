package jeus.application.das.status;

/**
 * The state of an application in the domain administration server, from installing it into the
 * repository to running it on its targets.
 */
public enum DASApplicationStatus {
	INSTALLING, INSTALLED, UNINSTALLING, UNINSTALLED, DISTRIBUTING, DISTRIBUTED, UNDISTRIBUTING, DEPLOYED,
	STARTING, RUNNING, STOPPING
}
