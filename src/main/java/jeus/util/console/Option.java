package jeus.util.console;

/**
 * A flag given as "-name". An option is optional unless it is created with optional false, which
 * only changes how the usage line shows it.
 */
public class Option extends Argument {
	public Option(String name, String comment) {
		this(name, comment, true);
	}

	public Option(String name, String comment, boolean optional) {
		this(name, comment, null, optional);
	}

	protected Option(String name, String comment, String defaultComment, boolean optional) {
		super(name, comment, defaultComment);
		this.optional = optional;
	}

	/**
	 * True if the token names this option, e.g. "-verbose" for the option "verbose".
	 */
	boolean matches(String token) {
		return token.length() > 1 && token.charAt(0) == '-' && token.substring(1).equals(name);
	}

	public String getExpression() {
		return optional ? "[-" + name + "]" : "-" + name;
	}
}
