/*
 * Schedules a one-shot task on the shared timer that, after the otsDecisionTO delay, asks the
 * recovery manager to replay OTS recovery for one ResourceImpl. Each start replaces the held task,
 * so cancel reaches only the latest one and expects a prior start.
 */
package jeus.transaction.ots;

import java.util.Timer;
import java.util.TimerTask;

import jeus.ejb.ejbserver.EJBORBManager;
import jeus.transaction.ots.impl.ResourceImpl;
import jeus.util.TimerService;
import jeus.util.properties.JeusTMProperties;

public class OtsDecisionWaitingTimer {

	private final Timer waitingTimer = TimerService.getTimer();

	private WaitingTimerTask task;


	public void startOtsDecisionWaitingTimer(ResourceImpl rsc) {
		task = new WaitingTimerTask(rsc);
		waitingTimer.schedule(task, JeusTMProperties.otsDecisionTO);
	}


	public void cancelOtsDecisionWaitingTimer() {
		task.cancel();
	}


	private class WaitingTimerTask extends TimerTask {
		private ResourceImpl waitingResource;

		WaitingTimerTask(ResourceImpl rsc) {
			waitingResource = rsc;
		}

		public void run() {
			EJBORBManager.getRecoveryManager().replayOtsRecovery(waitingResource);
		}
	}
}
