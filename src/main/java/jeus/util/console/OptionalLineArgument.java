package jeus.util.console;

/**
 * An optional last argument that takes the rest of the command line, options included, joined by
 * single spaces.
 */
public class OptionalLineArgument extends OptionalArgument {
	public OptionalLineArgument(String name, String comment) {
		super(name, comment);
	}

	public String getExpression() {
		return "[" + name + " ...]";
	}
}
