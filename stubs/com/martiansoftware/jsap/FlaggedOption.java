// Stand-in for the maker's patched JSAP (com.martiansoftware.jsap, no registry serves it): a flag followed by a value (-x value, -xvalue, --name value, --name=value).
package com.martiansoftware.jsap;

public class FlaggedOption extends Flagged {
	private final StringParser parser;

	private final boolean required;

	public FlaggedOption(String id, StringParser parser, String defaultValue, boolean required, char shortFlag, String longFlag) {
		this(id, parser, defaultValue, required, shortFlag, longFlag, null);
	}

	public FlaggedOption(String id, StringParser parser, String defaultValue, boolean required, char shortFlag, String longFlag,
			String help) {
		super(id, defaultValue, shortFlag, longFlag, help);
		this.parser = parser;
		this.required = required;
	}

	StringParser getStringParser() {
		return parser;
	}

	boolean isRequired() {
		return required;
	}

	boolean takesValue() {
		return true;
	}

	String getSyntax() {
		String syntax = flagSyntax() + " <" + getID() + ">";
		return required ? syntax : "[" + syntax + "]";
	}

	Parameter copy() {
		FlaggedOption copy = new FlaggedOption(getID(), parser, getDefault(), required, getShortFlag(), getLongFlag(), getHelp());
		copy.hideHelp(isHiddenHelp());
		return copy;
	}
}
