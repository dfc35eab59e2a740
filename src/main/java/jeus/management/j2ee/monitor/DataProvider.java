package jeus.management.j2ee.monitor;

/**
 * The source of a monitored value, and the texts that report it crossing its thresholds.
 */
public interface DataProvider {
	/** The current value, a Number. */
	Object getMonitorValue();

	String getWarningCause(MonitorHandler handler);

	String getFatalCause(MonitorHandler handler);
}
