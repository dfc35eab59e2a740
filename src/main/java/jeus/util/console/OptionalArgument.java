package jeus.util.console;

/**
 * A positional argument that may be left out. A pre-argument is the one that must be given before
 * this one can be, e.g. a context after its context group.
 */
public class OptionalArgument extends Argument {
	private Argument preArg;

	public OptionalArgument(String name, String comment) {
		this(name, comment, null);
	}

	public OptionalArgument(String name, String comment, String defaultComment) {
		super(name, comment, defaultComment);
		this.optional = true;
	}

	public void setPreArg(Argument preArg) {
		this.preArg = preArg;
	}

	public Argument getPreArg() {
		return preArg;
	}

	public String getExpression() {
		return "[" + name + "]";
	}
}
