/*
 * Unchecked exception that printResult throws when any JSP fails to compile.
 */
package jeus.servlet.jsp.compiler.batch;

public class CompileFailedException extends RuntimeException {
	public CompileFailedException(String message) {
		super(message);
	}
}
