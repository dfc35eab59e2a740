/*
 * Receives builder log messages and error messages as plain strings.
 */
package jeus.tool.builder;

public interface WIOLogger {
	public void printLogMessage(String msg);
	public void printErrorMessage(String msg);
}
