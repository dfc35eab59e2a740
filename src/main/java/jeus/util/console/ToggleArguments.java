package jeus.util.console;

/**
 * Arguments of which at most one may be given. If one of them is required, exactly one must be
 * given. The members are parsed like any other registered argument.
 */
public class ToggleArguments extends Argument {
	private final Argument[] arguments;

	public ToggleArguments(Argument... arguments) {
		super(joinNames(arguments), null);
		this.arguments = arguments;
		for (int i = 0; i < arguments.length; i++) {
			if (!arguments[i].isOptional())
				return;
		}
		this.optional = true;
	}

	private static String joinNames(Argument[] arguments) {
		StringBuffer buf = new StringBuffer();
		for (int i = 0; i < arguments.length; i++) {
			if (i > 0)
				buf.append(" | ");
			buf.append(arguments[i].getName());
		}
		return buf.toString();
	}

	public Argument[] getArguments() {
		return arguments;
	}

	public boolean isSet() {
		for (int i = 0; i < arguments.length; i++) {
			if (arguments[i].isSet())
				return true;
		}
		return false;
	}

	public String getValue() {
		for (int i = 0; i < arguments.length; i++) {
			if (arguments[i].isSet())
				return arguments[i].getValue();
		}
		return null;
	}

	public void reset() {
		for (int i = 0; i < arguments.length; i++) {
			arguments[i].reset();
		}
	}

	/**
	 * Throws when more than one member is given, or none though one is required.
	 */
	void checkValue() throws jeus.util.JeusImproperCommanderException {
		Argument first = null;
		for (int i = 0; i < arguments.length; i++) {
			if (!arguments[i].isSet())
				continue;
			if (first != null)
				throw new jeus.util.JeusImproperCommanderException(first.getExpression() + " and "
						+ arguments[i].getExpression() + " cannot be used together");
			first = arguments[i];
		}
		if (first == null && !optional)
			throw new jeus.util.JeusImproperCommanderException("one of " + getExpression() + " is required");
	}

	public String getExpression() {
		StringBuffer buf = new StringBuffer(optional ? "[" : "(");
		for (int i = 0; i < arguments.length; i++) {
			if (i > 0)
				buf.append(" | ");
			String expression = arguments[i].getExpression();
			// the members are shown without their own brackets inside the group
			if (expression.startsWith("[") && expression.endsWith("]"))
				expression = expression.substring(1, expression.length() - 1);
			buf.append(expression);
		}
		return buf.append(optional ? "]" : ")").toString();
	}
}
