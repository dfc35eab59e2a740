/*
 * Enumerates the lifecycle states a server can be in, pairing each with a display string and a
 * one-byte opcode, and offers predicates that test for one state or for the group of states in
 * which services are available.
 */
package jeus.management.j2ee;

public enum JeusServerState {
	STARTING("STARTING", JeusServerState.STARTING_OP),
	RESUMING("RESUMING", JeusServerState.RESUMING_OP),
	STANDBY("STANDBY", JeusServerState.STANDBY_OP),
	RUNNING("RUNNING", JeusServerState.RUNNING_OP),
	SUSPENDING("SUSPENDING", JeusServerState.SUSPENDING_OP),
	SUSPENDED("SUSPENDED", JeusServerState.SUSPENDED_OP),
	SHUTTING_DOWN("SHUTTING_DOWN", JeusServerState.SHUTTING_DOWN_OP),
	SHUTDOWN("SHUTDOWN", JeusServerState.SHUTDOWN_OP),
	SHUTDOWN_NEED_TO_RESTART("SHUTDOWN_NEED_TO_RESTART", JeusServerState.SHUTDOWN_NEED_TO_RESTART_OP);

	/**
	 * Opcodes run from 1 to 9 in declaration order, so each equals ordinal() plus one; for example
	 * RUNNING is ordinal 3 and opcode 4. OTHERS_OP (-1) is tied to no constant.
	 */
	public static final byte STARTING_OP = 0x00000001;
	public static final byte RESUMING_OP = 0x00000002;
	public static final byte STANDBY_OP = 0x00000003;
	public static final byte RUNNING_OP = 0x00000004;
	public static final byte SUSPENDING_OP = 0x00000005;
	public static final byte SUSPENDED_OP = 0x00000006;
	public static final byte SHUTTING_DOWN_OP = 0x00000007;
	public static final byte SHUTDOWN_OP = 0x00000008;
	public static final byte SHUTDOWN_NEED_TO_RESTART_OP = 0x00000009;
	public static final byte OTHERS_OP = -1;

	private final String state;
	private final byte opcode;
	JeusServerState(String state, byte opcode) {
		this.opcode = opcode;
		this.state = state;
	}

	public byte getOpcode() {
		return opcode;
	}

	/**
	 * Returns the string passed to the constructor, which matches name() for every constant.
	 */
	public String toString() {
		return state;
	}

	/**
	 * True for STANDBY, RESUMING, RUNNING, SUSPENDING and SUSPENDED; false while starting,
	 * shutting down, or in either shutdown state.
	 */
	public boolean isServiceUp() {
		return isStandby() || isRunning() || isSuspended() || isResuming() || isSuspending();
	}
	
	public boolean isStarting() {
		return this.equals(STARTING);
	}
	
	public boolean isStandby() {
		return this.equals(STANDBY);
	}

	public boolean isRunning() {
		return this.equals(RUNNING);
	}

	public boolean isSuspending() {
		return this.equals(SUSPENDING);
	}

	public boolean isSuspended() {
		return this.equals(SUSPENDED);
	}

	public boolean isResuming() {
		return this.equals(RESUMING);
	}

	public boolean isShuttingDown() {
		return this.equals(SHUTTING_DOWN);
	}

	public boolean isShutdown() {
		return this.equals(SHUTDOWN);
	}

	public boolean needToRestart() {
		return this.equals(SHUTDOWN_NEED_TO_RESTART);
	}
}
