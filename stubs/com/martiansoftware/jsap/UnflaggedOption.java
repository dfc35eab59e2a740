// Stand-in for the maker's patched JSAP (com.martiansoftware.jsap, no registry serves it): a positional value. A greedy one takes every following value; after a finisher the rest of the line is left as the remainings.
package com.martiansoftware.jsap;

public class UnflaggedOption extends Parameter {
	private final StringParser parser;

	private final boolean required;

	private final boolean greedy;

	private boolean finisher;

	public UnflaggedOption(String id) {
		this(id, JSAP.STRING_PARSER, JSAP.NO_DEFAULT, false, false);
	}

	public UnflaggedOption(String id, StringParser parser, String defaultValue, boolean required, boolean greedy) {
		this(id, parser, defaultValue, required, greedy, null);
	}

	public UnflaggedOption(String id, StringParser parser, String defaultValue, boolean required, boolean greedy, String help) {
		super(id, defaultValue, help);
		this.parser = parser;
		this.required = required;
		this.greedy = greedy;
	}

	public UnflaggedOption setFinisher(boolean finisher) {
		this.finisher = finisher;
		return this;
	}

	public boolean isFinisher() {
		return finisher;
	}

	public boolean isGreedy() {
		return greedy;
	}

	StringParser getStringParser() {
		return parser;
	}

	boolean isRequired() {
		return required;
	}

	String getSyntax() {
		String syntax = "<" + getID() + ">" + (greedy ? " ..." : "");
		return required ? syntax : "[" + syntax + "]";
	}

	Parameter copy() {
		UnflaggedOption copy = new UnflaggedOption(getID(), parser, getDefault(), required, greedy, getHelp());
		copy.setFinisher(finisher);
		copy.hideHelp(isHiddenHelp());
		return copy;
	}
}
