package jeus.deploy.status;

import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.Vector;

import javax.enterprise.deploy.shared.CommandType;
import javax.enterprise.deploy.shared.StateType;
import javax.enterprise.deploy.spi.TargetModuleID;
import javax.enterprise.deploy.spi.exceptions.OperationUnsupportedException;
import javax.enterprise.deploy.spi.status.ClientConfiguration;
import javax.enterprise.deploy.spi.status.DeploymentStatus;
import javax.enterprise.deploy.spi.status.ProgressEvent;
import javax.enterprise.deploy.spi.status.ProgressListener;
import javax.enterprise.deploy.spi.status.ProgressObject;

import jeus.util.ErrorMsgManager;
import jeus.util.message.JeusMessage_Deploy;

/**
 * Tracks one deployment command over targetNumber targets. The status stays RUNNING until that
 * many distinct modules have completed, and every event is kept so later listeners get the full
 * history.
 */
public class JeusProgressObject implements ProgressObject {

	/** The current state of this operation. */
	protected DeploymentStatusImpl deploymentStatus;
	/**
	 * A set, so a module reported COMPLETED twice counts only once toward targetNumber.
	 */
	protected Set<TargetModuleID> completedModuleIDSet = Collections.synchronizedSet(new HashSet<TargetModuleID>());

	/** Remember the events so that new listeners get them all. */
	protected Vector<ProgressEvent> deliveredEvents = new Vector<ProgressEvent>();

	/** List of registered listeners for this transaction. */
	protected Vector<ProgressListener> listeners = new Vector<ProgressListener>();

	/**
	 * Either a CommandType or some other value. For anything else the status is built with the
	 * string constructor, so its command is null.
	 */
	protected Object commandType;

	protected int targetNumber = 0;

	JeusProgressObject parentProgress = null;
	JeusProgressObject childProgress = null;

	/**
	 * Constructor for a progress object without an initial state.
	 */
	public JeusProgressObject() {
		deploymentStatus = null;
	}

	public JeusProgressObject(Object cmdType, int targetNum) {
		commandType = cmdType;
		targetNumber = targetNum;
		if (cmdType instanceof CommandType) {
			deploymentStatus = new DeploymentStatusImpl(StateType.RUNNING, (CommandType) cmdType);
		} else {
			deploymentStatus = new DeploymentStatusImpl(StateType.RUNNING, "deploy");
		}
	}

	/**
	 * A child starts with no deployment status, registers itself with the parent and copies the
	 * parent's command type and target count. The parent must not be null.
	 */
	public JeusProgressObject(JeusProgressObject pProgress) {
		this.parentProgress = pProgress;

		pProgress.setChildProgress(this);
		commandType = pProgress.getCommandType();
		targetNumber = pProgress.getTargetNumber();
	}

	public Object getCommandType() {
		return commandType;
	}

	public int getTargetNumber() {
		return targetNumber;
	}

	public void setChildProgress(JeusProgressObject cProgress) {
		childProgress = cProgress;
	}

	/**
	 * Return the deployment status for this operation. All deploy operations
	 * should implement this method.
	 * 
	 * @return a <code>DeploymentStatus</code> object that provides indication
	 *         of success or failure
	 */
	public DeploymentStatus getDeploymentStatus() {
		return deploymentStatus;
	}

	public void setDeploymentStatus(DeploymentStatus value) {
		// Only DeploymentStatusImpl is accepted; any other implementation throws
		// ClassCastException.
		this.deploymentStatus = (DeploymentStatusImpl) value;
	}

	/**
	 * Returns the list of targets and modules that were affected (either
	 * successfully or unsuccessfully).
	 * 
	 * @return an array of <code>TargetModuleID</code> objects
	 */
	public TargetModuleID[] getResultTargetModuleIDs() {
		return completedModuleIDSet.toArray(new TargetModuleID[completedModuleIDSet.size()]);
	}

	/**
	 * Client configuration is not provided.
	 * 
	 * @param targetModuleID
	 *            one of the modules for which we want configuration data
	 * @return always null
	 */
	public ClientConfiguration getClientConfiguration(TargetModuleID targetModuleID) {
		return null;
	}

	/** Is jeus DIsp cancel supported. */
	public boolean isCancelSupported() {
		return false;
	}

	/** jeus DISP cancel not supported. */
	public void cancel() throws OperationUnsupportedException {
		throw new OperationUnsupportedException(ErrorMsgManager.getLocalizedString(JeusMessage_Deploy._157));
	}

	/** Is jeus DISP stop supported. */
	public boolean isStopSupported() {
		return false;
	}

	/** jeus DISP stop not supported. */
	public void stop() throws OperationUnsupportedException {
		throw new OperationUnsupportedException(ErrorMsgManager.getLocalizedString(JeusMessage_Deploy._158));
	}

	/**
	 * Add a listener for receive <code>ProgressEvents</code> from this task.
	 */
	public void addProgressListener(ProgressListener pol) {
		// Adding and replaying under the same lock that fireProgressEvent holds means a new
		// listener gets each event exactly once, either replayed here or delivered live, never
		// both or neither.
		synchronized (listeners) {
			listeners.add(pol);

			// If we already have delivered events, send this listener
			// a copy of each event.
			if (deliveredEvents.size() > 0) {
				Iterator<ProgressEvent> i = deliveredEvents.iterator();
				while (i.hasNext()) {
					pol.handleProgressEvent(i.next());
				}
			}
		}
	}

	/**
	 * Remove a <code>ProgressListener</code> for the list of listeners.
	 */
	public void removeProgressListener(ProgressListener pol) {
		synchronized (listeners) {
			listeners.remove(pol);
		}
	}

	/*
	 * signal that the state of the transaction has changed. This generates a
	 * ProgressEvent with the indicated information. All listeners are notified
	 * as well.
	 */
	public void fireProgressEvent(ProgressEvent progressEvent) {
		synchronized (listeners) {

			StateType state = progressEvent.getDeploymentStatus().getState();

			if (state.equals(StateType.COMPLETED)) {
				completedModuleIDSet.add(progressEvent.getTargetModuleID());
				// Completion needs an exact match. With targetNumber 2, the first completed module
				// leaves the status RUNNING and the second distinct one sets COMPLETED. With
				// targetNumber 0 this never happens, since the set already holds one id.
				if (completedModuleIDSet.size() == targetNumber) {
					if (commandType instanceof CommandType) {
						deploymentStatus = new DeploymentStatusImpl(StateType.COMPLETED, (CommandType) commandType);
					} else {
						deploymentStatus = new DeploymentStatusImpl(StateType.COMPLETED, "deploy");
					}
				}
			} else if (state.equals(StateType.FAILED)) {
				// A failure replaces the status with the event's own, which must be a
				// DeploymentStatusImpl. RUNNING and other states leave the status unchanged.
				deploymentStatus = (DeploymentStatusImpl) progressEvent.getDeploymentStatus();
			}

			// save the event so new listeners will get all the old events
			deliveredEvents.add(progressEvent);
			Iterator<ProgressListener> listenersItr = listeners.iterator();
			while (listenersItr.hasNext()) {
				listenersItr.next().handleProgressEvent(progressEvent);
			}

			if (parentProgress != null) {
				parentProgress.fireProgressEvent(progressEvent);
			}
		}
	}

	public void setResultTargetModuleIDs(List<TargetModuleID> ids) {
		completedModuleIDSet.addAll(ids);

		// Completion is judged on the size of this list alone, not on the set, so ids added
		// earlier do not count toward it. An empty list completes nothing, so the failure of a
		// progress made without a target count stays readable.
		if (!ids.isEmpty() && ids.size() == targetNumber) {
			if (commandType instanceof CommandType) {
				deploymentStatus = new DeploymentStatusImpl(StateType.COMPLETED, (CommandType) commandType);
			} else {
				deploymentStatus = new DeploymentStatusImpl(StateType.COMPLETED, "deploy");
			}
		}
	}

}
