/*
 * Checked exception that can hold a message, a cause and a byte array; only the cause and
 * cause-with-bytes constructors also store the cause in ex, so the message-with-cause form leaves
 * ex null.
 */
package jeus.ejb.compiler;

public class GIDException extends Exception {
	
	public Throwable ex;

	public byte[] gidBytes;
	
	public GIDException() {
		super();
	}
	
	public GIDException(String message) {
		super(message);
	}
	
	public GIDException(Throwable cause) {
		super(cause);
		this.ex = cause;
	}

	public GIDException(Throwable cause, byte[] GIDbytes) {
		super(cause);
		this.ex = cause;
		this.gidBytes = GIDbytes;
	}	
	
	public GIDException(String message, Throwable cause) {
		super(message, cause);
	}
}
