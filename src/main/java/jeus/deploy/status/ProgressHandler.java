/*
 * Lets a caller block until a deployment operation reports any state other than RUNNING. Register
 * it as a listener on a progress object; handleProgressEvent records the status and wakes waiters
 * under this object's monitor, and join waits on that same monitor.
 */
package jeus.deploy.status;

import javax.enterprise.deploy.shared.StateType;
import javax.enterprise.deploy.spi.status.DeploymentStatus;
import javax.enterprise.deploy.spi.status.ProgressEvent;
import javax.enterprise.deploy.spi.status.ProgressListener;

public class ProgressHandler implements ProgressListener {
	
	boolean progressDone;
	StateType finalState = null;
	private DeploymentStatus deploymentStatus;

	public ProgressHandler() {
	}

	/** 
	 * Called when dispatcher's state has changed.
	 */
	public void handleProgressEvent(ProgressEvent event) {
		DeploymentStatus ds = event.getDeploymentStatus();

		// States are compared by integer value, so COMPLETED, FAILED or any other non-RUNNING
		// state ends the wait, and each later such event overwrites the stored state and status.
		if (ds.getState().getValue() != (StateType.RUNNING).getValue()) {
			
			synchronized (this) {
				progressDone = true;
				finalState = ds.getState();
				deploymentStatus = ds;
				this.notifyAll();
			}
		}
	}

	public StateType getCompletionState() {
		return finalState;
	}
	
	public DeploymentStatus getDeploymentStatus() {
		return deploymentStatus;
	}

	public synchronized void join() throws InterruptedException {
		// Waiting in a loop re-checks the flag after every wakeup, and join returns at once if an
		// event already arrived.
		while (!progressDone) {
			this.wait();
		}
	}
}
