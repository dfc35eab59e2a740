package jeus.util.console;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A positional argument of a console or a command. A plain Argument is required; the subclasses
 * add options ("-name"), optional and line arguments and groups of alternatives. The parsed value
 * is kept until the next parse resets it.
 */
public class Argument {
	protected final String name;

	protected final String comment;

	protected final String defaultComment;

	protected boolean optional;

	protected String value;

	protected boolean set;

	private DefinedValue[] definedValues = new DefinedValue[0];

	private boolean onlyDefinedValues;

	public Argument(String name, String comment) {
		this(name, comment, null);
	}

	public Argument(String name, String comment, String defaultComment) {
		this.name = name;
		this.comment = comment;
		this.defaultComment = defaultComment;
	}

	public String getName() {
		return name;
	}

	public String getComment() {
		return comment;
	}

	/**
	 * What applies when the argument is not given, or null.
	 */
	public String getDefaultComment() {
		return defaultComment;
	}

	public boolean isOptional() {
		return optional;
	}

	public boolean isSet() {
		return set;
	}

	public String getValue() {
		return value;
	}

	/**
	 * Sets the value as if it had been given on the command line.
	 */
	public void setValue(String value) {
		this.value = value;
		this.set = true;
	}

	/**
	 * Forgets the value of the last parse.
	 */
	public void reset() {
		value = null;
		set = false;
	}

	/**
	 * @param values the values with a fixed meaning
	 * @param onlyDefinedValues true if no other value is accepted
	 */
	public void setDefinedValues(DefinedValue[] values, boolean onlyDefinedValues) {
		this.definedValues = values == null ? new DefinedValue[0] : values;
		this.onlyDefinedValues = onlyDefinedValues;
	}

	public List<DefinedValue> getDefinedValues() {
		return new ArrayList<DefinedValue>(Arrays.asList(definedValues));
	}

	public boolean isDefinedValue(DefinedValue definedValue) {
		return set && definedValue.matches(value);
	}

	/**
	 * Throws when only defined values are accepted and the value is none of them.
	 */
	void checkValue() throws jeus.util.JeusImproperCommanderException {
		if (!set || !onlyDefinedValues || value == null)
			return;
		for (int i = 0; i < definedValues.length; i++) {
			if (definedValues[i].matches(value))
				return;
		}
		throw new jeus.util.JeusImproperCommanderException("invalid value for " + getExpression() + " : " + value
				+ ", expected one of " + getDefinedValues());
	}

	/**
	 * The form shown in a usage line, e.g. "<container_name>".
	 */
	public String getExpression() {
		return "<" + name + ">";
	}
}
