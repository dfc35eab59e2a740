package jeus.util.console;

/**
 * An option followed by a value, "-name value". With attachedValue the value may also follow the
 * name without a space, e.g. "-Uadmin" or "-Dkey=value".
 */
public class ArgumentedOption extends Option {
	private final String argumentName;

	private final boolean attachedValue;

	/**
	 * Set for an option whose value may be left out, such as the console's help option.
	 */
	boolean valueOptional;

	public ArgumentedOption(String name, String argumentName) {
		this(name, argumentName, null);
	}

	public ArgumentedOption(String name, String argumentName, String comment) {
		this(name, argumentName, comment, null);
	}

	public ArgumentedOption(String name, String argumentName, String comment, String defaultComment) {
		this(name, argumentName, comment, defaultComment, true);
	}

	public ArgumentedOption(String name, String argumentName, String comment, String defaultComment, boolean optional) {
		this(name, argumentName, comment, defaultComment, optional, false);
	}

	public ArgumentedOption(String name, String argumentName, String comment, String defaultComment,
			boolean optional, boolean attachedValue) {
		super(name, comment, defaultComment, optional);
		this.argumentName = argumentName;
		this.attachedValue = attachedValue;
	}

	public String getArgumentName() {
		return argumentName;
	}

	/**
	 * The value glued to the name in the token, or null if the token does not carry one.
	 */
	String getAttachedValue(String token) {
		if (!attachedValue || token.length() <= name.length() + 1 || token.charAt(0) != '-'
				|| !token.startsWith(name, 1))
			return null;
		return token.substring(name.length() + 1);
	}

	public String getExpression() {
		String expression = "-" + name + " " + (valueOptional ? "[" + argumentName + "]" : argumentName);
		return optional ? "[" + expression + "]" : expression;
	}
}
