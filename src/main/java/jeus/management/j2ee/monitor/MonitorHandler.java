package jeus.management.j2ee.monitor;

import java.util.Iterator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Watches one value of a managed object: each check reads the value from its provider and
 * reports it when it reaches the warning or the fatal threshold. The thresholds are read from the
 * system properties named by the warning and fatal keys, e.g. -Dthread-max-warning-ratio=0.8.
 */
public class MonitorHandler {
	/** Period of the checks in milliseconds (jeus.monitor.period, default 10 seconds). */
	public static final long PERIOD = Long.getLong("jeus.monitor.period", 10000L).longValue();

	private static Timer timer;

	private final String warningKey;
	private final String fatalKey;
	private final double warningThreshold;
	private final double fatalThreshold;
	private final DataProvider provider;
	private volatile Object observedValue;
	private TimerTask task;

	MonitorHandler(String warningKey, double warningThreshold, String fatalKey, double fatalThreshold,
			DataProvider provider) {
		this.warningKey = warningKey;
		this.warningThreshold = warningThreshold;
		this.fatalKey = fatalKey;
		this.fatalThreshold = fatalThreshold;
		this.provider = provider;
	}

	/**
	 * A handler with the thresholds set for the keys, or null when neither is set. A threshold
	 * that is not set never fires.
	 */
	public static MonitorHandler create(String warningKey, String fatalKey, DataProvider provider) {
		String warning = System.getProperty(warningKey);
		String fatal = System.getProperty(fatalKey);
		if (warning == null && fatal == null) {
			return null;
		}
		return new MonitorHandler(warningKey, warning == null ? Double.NaN : Double.parseDouble(warning), fatalKey,
				fatal == null ? Double.NaN : Double.parseDouble(fatal), provider);
	}

	/** The value read by the last check. */
	public Object getObservedValue() {
		return observedValue;
	}

	/**
	 * Reads the value and reports it: the fatal cause at SEVERE when it reaches the fatal
	 * threshold, else the warning cause at WARNING when it reaches the warning threshold.
	 *
	 * @return the text reported, or null
	 */
	public String check(Logger logger) {
		Object value = provider.getMonitorValue();
		observedValue = value;
		if (!(value instanceof Number)) {
			return null;
		}
		double v = ((Number) value).doubleValue();
		String cause = null;
		Level level = null;
		if (!Double.isNaN(fatalThreshold) && v >= fatalThreshold) {
			cause = provider.getFatalCause(this);
			level = Level.SEVERE;
		} else if (!Double.isNaN(warningThreshold) && v >= warningThreshold) {
			cause = provider.getWarningCause(this);
			level = Level.WARNING;
		}
		if (cause != null && logger != null) {
			logger.log(level, cause);
		}
		return cause;
	}

	/** Starts the periodic checks of the handlers of the list. */
	public static synchronized void schedule(List handlers, final Logger logger) {
		if (timer == null) {
			timer = new Timer("jeus.management.monitor", true);
		}
		for (Iterator it = handlers.iterator(); it.hasNext();) {
			final MonitorHandler handler = (MonitorHandler) it.next();
			handler.task = new TimerTask() {
				public void run() {
					try {
						handler.check(logger);
					} catch (RuntimeException e) {
						if (logger != null) {
							logger.log(Level.FINE, "monitor check failed", e);
						}
					}
				}
			};
			timer.schedule(handler.task, PERIOD, PERIOD);
		}
	}

	/** Stops the periodic checks of the handlers of the list. */
	public static synchronized void unschedule(List handlers) {
		for (Iterator it = handlers.iterator(); it.hasNext();) {
			MonitorHandler handler = (MonitorHandler) it.next();
			if (handler.task != null) {
				handler.task.cancel();
				handler.task = null;
			}
		}
	}
}
