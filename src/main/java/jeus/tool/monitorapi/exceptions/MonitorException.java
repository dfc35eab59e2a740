/*
 * Checked exception for monitor failures, with an optional wrapped cause.
 */
package jeus.tool.monitorapi.exceptions;

public class MonitorException extends Exception {
    public MonitorException(String msg) {
        super(msg);
    }

    public MonitorException(String msg, Throwable ex) {
        super(msg, ex);
    }
}
