// Stand-in for the maker's patched JSAP (com.martiansoftware.jsap, no registry serves it): a flag that may carry a value (-c, -c value, -c:value); true when given.
package com.martiansoftware.jsap;

public class QualifiedSwitch extends FlaggedOption {
	public QualifiedSwitch(String id, StringParser parser, String defaultValue, boolean required, char shortFlag, String longFlag) {
		this(id, parser, defaultValue, required, shortFlag, longFlag, null);
	}

	public QualifiedSwitch(String id, StringParser parser, String defaultValue, boolean required, char shortFlag, String longFlag,
			String help) {
		super(id, parser, defaultValue, required, shortFlag, longFlag, help);
	}

	/**
	 * Leaves the switch out of the usage text.
	 */
	public QualifiedSwitch setHiddenHelp(boolean hidden) {
		hideHelp(hidden);
		return this;
	}

	boolean valueIsOptional() {
		return true;
	}

	String getSyntax() {
		String syntax = flagSyntax() + " [" + getID() + "]";
		return isRequired() ? syntax : "[" + syntax + "]";
	}

	Parameter copy() {
		QualifiedSwitch copy = new QualifiedSwitch(getID(), getStringParser(), getDefault(), isRequired(), getShortFlag(),
				getLongFlag(), getHelp());
		copy.hideHelp(isHiddenHelp());
		return copy;
	}
}
