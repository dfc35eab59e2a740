package jeus.server.admin;

/**
 * The state of a server of the domain as the domain administration server sees it: the states a
 * server reports of itself (JeusServerState), and FAILED (it left the group without shutting down)
 * and UNKNOWN (no such server).
 */
public enum ManagedServerState {
	STARTING, RESUMING, STANDBY, RUNNING, SUSPENDING, SUSPENDED, SHUTTING_DOWN, SHUTDOWN, SHUTDOWN_NEED_TO_RESTART,
	FAILED, UNKNOWN;

	public boolean isServiceUp() {
		return this == STANDBY || this == RUNNING || this == SUSPENDED || this == RESUMING || this == SUSPENDING;
	}

	public boolean isRunning() {
		return this == RUNNING;
	}

	public boolean isStandby() {
		return this == STANDBY;
	}

	public boolean isFailed() {
		return this == FAILED;
	}

	public boolean isShutdown() {
		return this == SHUTDOWN || this == SHUTDOWN_NEED_TO_RESTART;
	}

	public boolean isUnkown() {
		return this == UNKNOWN;
	}
}
