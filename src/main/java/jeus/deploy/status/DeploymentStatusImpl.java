package jeus.deploy.status;

import javax.enterprise.deploy.shared.ActionType;
import javax.enterprise.deploy.shared.CommandType;
import javax.enterprise.deploy.shared.StateType;
import javax.enterprise.deploy.spi.status.DeploymentStatus;

import jeus.deploy.ObjectNameTarget;

/**
 * This is an implementation of the javax.enterprise.deploy.spi.status.DeploymentStatus
 * interface.
 */
public class DeploymentStatusImpl implements DeploymentStatus {

	private StateType state;
	private CommandType ctype;
	private String desc;
	Exception detailException;
	ObjectNameTarget target;

	/**
	 * Only the state is recorded here. The command stays null, so getCommand() returns null and
	 * toString() prints no Command line.
	 */
	public DeploymentStatusImpl(StateType state, String cmdType) {
		this.state = state;
		// The state must not be null, since its string becomes the default message; a null state
		// throws NullPointerException here.
		desc = state.toString();
	}

	public DeploymentStatusImpl(StateType state, CommandType cmd) {
		this.state = state;
		ctype = cmd;
		desc = state.toString();
	}

	/**
	 * Creates a status with the given state, command and message.
	 * 
	 * @param state
	 *            the state of the operation
	 * @param cmd
	 *            the command of the operation
	 * @param message
	 *            the message returned by getMessage()
	 */
	public DeploymentStatusImpl(StateType state, CommandType cmd, String message) {
		this.state = state;
		ctype = cmd;
		desc = message;
	}

	public ObjectNameTarget getTarget() {
		return target;
	}

	public void setTarget(ObjectNameTarget target) {
		this.target = target;
	}

	/** Dispatcher state. */
	public StateType getState() {
		return state;
	}

	public void setStateType(StateType st) {
		state = st;
	}

	/** Returns the command associated with this progress object. */
	public CommandType getCommand() {
		return ctype;
	}

	/** Always reports the EXECUTE action. */
	public ActionType getAction() {
		return ActionType.EXECUTE;
	}

	/** Locale specific message. */
	public String getMessage() {
		return desc;
	}

	/** True if action has completed. */
	public boolean isCompleted() {
		// These checks call equals on the state, so they throw NullPointerException if
		// setStateType(null) was called.
		return (state.equals(StateType.COMPLETED));
	}

	/** True if action has failed. */
	public boolean isFailed() {
		return (state.equals(StateType.FAILED));
	}

	/** True if operation is still running. */
	public boolean isRunning() {
		return (state.equals(StateType.RUNNING));
	}

	/**
	 * If the command fails, this may be set to the exception cause.
	 */
	public void setFailException(Exception value) {
		detailException = value;
	}

	public Exception getFailException() {
		return detailException;
	}

	public String toString() {
		// Null fields are left out, so the result always has at least the header line.
		StringBuilder str = new StringBuilder(30);
		str.append("\n[JEUS Deployment Status]").append("\n");

		if (state != null) {
			str.append("State       = ").append(state).append("\n");
		}
		if (ctype != null) {
			str.append("Command     = ").append(ctype).append("\n");
		}
		if (desc != null) {
			str.append("Desc        = ").append(desc).append("\n");
		}
		// The failure is printed with its full stack trace, then each cause in turn from outermost
		// to innermost, each with its own trace.
		if (detailException != null) {
			str.append("Exception   = ").append(detailException.toString()).append("\n");
			StackTraceElement[] elements = detailException.getStackTrace();
			for (StackTraceElement element : elements) {
				str.append("\t").append(element).append("\n");
			}

			Throwable cause = detailException.getCause();
			while (cause != null) {
				str.append("Caused by: ").append(cause.toString()).append("\n");
				elements = cause.getStackTrace();
				for (StackTraceElement element : elements) {
					str.append("\t").append(element).append("\n");
				}
				cause = cause.getCause();
			}
		}

		return str.toString();
	}
}
