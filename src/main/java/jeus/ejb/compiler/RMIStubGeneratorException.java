/*
 * Carries failures of RMI stub generation as a JeusException, each constructor forwarding its
 * arguments unchanged to the matching superclass constructor.
 */
package jeus.ejb.compiler;

public class RMIStubGeneratorException extends jeus.util.JeusException {

	public RMIStubGeneratorException(String detail, Throwable nested) {
		super(detail, nested);
	}

	/**
	 * The int forms identify the failure by an exception_id, the String[] forms add arguments for
	 * it, and nested keeps the underlying cause.
	 */
	public RMIStubGeneratorException(int exception_id, Throwable nested) {
		super(exception_id, nested);
	}

	public RMIStubGeneratorException(int exception_id, String detail, Throwable nested) {
		super(exception_id, detail, nested);
	}

	public RMIStubGeneratorException(int exception_id, String[] args, Throwable nested) {
		super(exception_id, args, nested);
	}

	public RMIStubGeneratorException(String detail) {
		super(detail);
	}

	public RMIStubGeneratorException(int exception_id) {
		super(exception_id);
	}

	public RMIStubGeneratorException(int exception_id, String detail) {
		super(exception_id, detail);
	}

	public RMIStubGeneratorException(int exception_id, String[] args) {
		super(exception_id, args);
	}

}
