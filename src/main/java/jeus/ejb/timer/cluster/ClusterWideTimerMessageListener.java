package jeus.ejb.timer.cluster;

import java.util.Date;

import jeus.ejb.timer.EJBTimerExecutor;
import jeus.ejb.timer.TimerImpl;
import jeus.gms.listener.FailureNotification;
import jeus.gms.listener.JoinNotification;
import jeus.gms.listener.MembershipListener;
import jeus.gms.listener.PlannedShutdownNotification;
import jeus.server.JeusEnvironment;

/**
 * Watches the cluster for one module: when the server a persistent timer of the module belongs
 * to joins again, the timer is handed back to it at its next expiration.
 */
public class ClusterWideTimerMessageListener implements MembershipListener {
	private final String moduleId;

	public ClusterWideTimerMessageListener(String moduleId) {
		this.moduleId = moduleId;
	}

	public String getComponentName() {
		return EJBTimerExecutor.TIMER_SERVICE_GMS_COMPONENT + "#" + moduleId;
	}

	public boolean ignoreLoopback() {
		return true;
	}

	public void processJoin(JoinNotification notification) {
		EJBTimerExecutor executor = EJBTimerExecutor.currentTimerExecutor();
		if (executor == null)
			return;
		String member = notification.getMemberToken();
		String current = JeusEnvironment.getCurrentServerName();
		for (TimerImpl timer : executor.getPersistentTimers()) {
			if (!moduleId.equals(timer.getModuleId()) || timer.isCancelled())
				continue;
			// a timer that runs here for the member that came back goes home at its next timeout
			if (member.equals(timer.getTimerHandleImpl().getServerName()) && !member.equals(current)) {
				Date next = timer.getExpirationTime();
				timer.setFailbackMessage(new ClusterWideTimerMessage(timer.getTimerHandleImpl(),
						next == null ? System.currentTimeMillis() : next.getTime()));
			}
		}
	}

	public void processPlannedShutdown(PlannedShutdownNotification notification) {
	}

	public void processFailure(FailureNotification notification) {
	}

	public String getModuleId() {
		return moduleId;
	}
}
