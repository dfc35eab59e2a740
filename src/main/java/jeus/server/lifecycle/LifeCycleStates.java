package jeus.server.lifecycle;

/**
 * The states of a LifeCycleSupport: STOPPED -> STARTING -> STARTED -> STOPPING -> STOPPED, and
 * FAILED when a start or stop fails.
 */
public enum LifeCycleStates {
	STOPPED, STARTING, STARTED, STOPPING, FAILED
}
