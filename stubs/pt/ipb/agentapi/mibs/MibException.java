// Stand-in for pt.ipb.agentapi.mibs.MibException (the MIB library of the agentapi project, not served by any registry).
package pt.ipb.agentapi.mibs;

/**
 * Thrown when a MIB file cannot be read: a syntax error or an object whose parent is not defined.
 */
public class MibException extends Exception {
	private static final long serialVersionUID = 1L;

	public MibException(String message) {
		super(message);
	}
}
