/*
 * Applies changes to this server's systemThreadPool element: the pool's min, max and keepAliveTime
 * are set at once on the live executor and in the runtime tree, while queueSize and
 * stuckThreadHandling are only recorded as pending. update computes one Modify per changed
 * property, reads the runtime element and gets or adds the element's change record under the root
 * record. It then walks the properties in order and adds one child record for each, activated or
 * pending.
 */
package jeus.server.config;

import java.util.Map;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import jeus.server.config.observer.Modify;
import jeus.server.service.ThreadPoolManagementService;
import jeus.util.message.JeusMessage_Configuration;
import jeus.xml.binding.jeusDD.SystemThreadPoolType;

/**
 * Applies the changed size and keep-alive time of this server's system thread pool at once; the
 * queue size and the stuck-thread handling wait for a restart.
 */
public class SystemThreadPoolTypeObserver extends AbstractModifyObserver implements Observer<SystemThreadPoolType> {
	private static final String MIN = "min";
	private static final String MAX = "max";
	private static final String KEEP_ALIVE_TIME = "keepAliveTime";

	public SystemThreadPoolTypeObserver() {
		query = "systemThreadPool";
		queries = new String[] { MIN, MAX, KEEP_ALIVE_TIME, "queueSize", "stuckThreadHandling" };
	}

	public void update(Observable observable, SystemThreadPoolType oldValue, SystemThreadPoolType newValue) {
		Map<String, Modify> changes = trackingChanges(oldValue, newValue, getQueries());
		// The runtime element is edited in place, so the runtime tree follows what the executor
		// accepted.
		SystemThreadPoolType resultJaxb = (SystemThreadPoolType) Utils.read(observable.getRootObject(), getQuery());
		ConfigurationChange change = getObserverConfigurationChange(observable, oldValue, newValue, resultJaxb);
		Object pool = ThreadPoolManagementService.getSystemThreadPool();

		// a raised min above the current max needs the new max applied first
		String[] order = getQueries();
		Modify minModify = changes.get(MIN);
		// Example: the executor's max is 10 and the new min is 20 with a new max of 30. Max is
		// then set first, so setCorePoolSize(20) does not meet a max below it.
		if (minModify != null && minModify.getNewValue() instanceof Number && pool instanceof ThreadPoolExecutor
				&& ((Number) minModify.getNewValue()).intValue() > ((ThreadPoolExecutor) pool).getMaximumPoolSize()) {
			order = new String[] { MAX, MIN, KEEP_ALIVE_TIME, "queueSize", "stuckThreadHandling" };
		}

		for (String query : order) {
			Modify modify = changes.get(query);
			if (modify == null)
				continue;
			if (logger.isLoggable(JeusMessage_Configuration._401_LEVEL)) {
				logger.log(JeusMessage_Configuration._401_LEVEL, JeusMessage_Configuration._401, getClass().getSimpleName(), modify);
			}
			ConfigurationChange childChange = getObserverChildConfigurationChange(change, query);
			// A property stays pending when there is no executor or runtime element, when its new
			// value is null, or when it is not one of the three live properties.
			if (!(pool instanceof ThreadPoolExecutor) || resultJaxb == null || modify.getNewValue() == null
					|| !(query.equals(MIN) || query.equals(MAX) || query.equals(KEEP_ALIVE_TIME))) {
				pending(modify, childChange);
				continue;
			}
			ThreadPoolExecutor executor = (ThreadPoolExecutor) pool;
			try {
				if (query.equals(MIN)) {
					int min = ((Number) modify.getNewValue()).intValue();
					executor.setCorePoolSize(min);
					resultJaxb.setMin(min);
				} else if (query.equals(MAX)) {
					int max = ((Number) modify.getNewValue()).intValue();
					// the reserved threads of the listeners stay out of the pool, as at boot
					int reserved = resultJaxb.getMax() - executor.getMaximumPoolSize();
					executor.setMaximumPoolSize(max - reserved);
					resultJaxb.setMax(max);
				} else {
					long keepAliveTime = ((Number) modify.getNewValue()).longValue();
					// The configured keep-alive value is taken as milliseconds.
					executor.setKeepAliveTime(keepAliveTime, TimeUnit.MILLISECONDS);
					resultJaxb.setKeepAliveTime(keepAliveTime);
				}
				activate(modify, childChange);
			} catch (IllegalArgumentException e) {
				if (logger.isLoggable(JeusMessage_Configuration._400_LEVEL)) {
					logger.log(JeusMessage_Configuration._400_LEVEL, JeusMessage_Configuration._400, query, e.getMessage());
				}
				pending(modify, childChange);
			}
		}
	}
}
