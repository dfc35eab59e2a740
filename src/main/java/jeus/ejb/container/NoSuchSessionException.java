/*
 * Reports a container failure about a session. Each constructor passes its arguments unchanged to
 * the ContainerException constructor with the same parameters. Those take either a message or an
 * int code, optionally with one argument or an array of arguments, and optionally a root cause.
 */
package jeus.ejb.container;

public class NoSuchSessionException extends ContainerException {

	/*
	 * Create a NoSuchSessionException with an message and a root problem
	 */
	public NoSuchSessionException(String msg, Throwable root) {
		super(msg, root);
	}

	/**
	 * The code-based constructors take an int code instead of message text; the forms with a root
	 * cause keep the underlying Throwable.
	 */
	public NoSuchSessionException(int code, Throwable root){
		super(code, root);
	}


	public NoSuchSessionException(int code, String arg, Throwable root){
		super(code, arg, root);
	}


	public NoSuchSessionException(int code, String[] args, Throwable root){
		super(code, args, root);
	}

	public NoSuchSessionException(String msg){
		super(msg);
	}

	public NoSuchSessionException(int code){
		super(code);
	}


	public NoSuchSessionException(int code, String arg){
		super(code, arg);
	}


	public NoSuchSessionException(int code, String[] args){
		super(code, args);
	}
}
