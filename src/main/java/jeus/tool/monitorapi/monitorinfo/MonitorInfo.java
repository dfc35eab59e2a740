package jeus.tool.monitorapi.monitorinfo;

/**
 * This interface just provides a base class for the monitor info classes.
 */
public interface MonitorInfo {
}
