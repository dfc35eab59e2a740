/*
 * Takes timers handed over by other cluster members under the timer service's group component
 * name. Each message body is deserialized with the thread's context class loader and passed, with
 * the sender's member token, to the current executor.
 */
package jeus.ejb.timer.cluster;

import jeus.ejb.timer.EJBTimerExecutor;
import jeus.gms.listener.MessageNotification;
import jeus.gms.listener.OrderedMessageListener;
import jeus.util.Serializer;
import jeus.util.logging.JeusLogger;

/**
 * Receives the timers other cluster members hand to this server and schedules them here.
 */
public class ClusterWideTimerServiceListener implements OrderedMessageListener {
	private static final JeusLogger logger = (JeusLogger) JeusLogger.getLogger("jeus.ejb.timer.service");

	public String getComponentName() {
		return EJBTimerExecutor.TIMER_SERVICE_GMS_COMPONENT;
	}

	public void processMessage(MessageNotification notification) {
		try {
			ClusterWideTimerMessage message = (ClusterWideTimerMessage) new Serializer()
					.deserialize(notification.getMessage(), Thread.currentThread().getContextClassLoader());
			EJBTimerExecutor executor = EJBTimerExecutor.currentTimerExecutor();
			if (executor != null)
				executor.scheduleClusterWideTimer(message, notification.getMemberToken());
		} catch (Exception e) {
			logger.log(java.util.logging.Level.WARNING, "cannot schedule a timer received from "
					+ notification.getMemberToken(), e);
		}
	}
}
