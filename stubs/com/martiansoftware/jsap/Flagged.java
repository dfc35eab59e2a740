// Stand-in for the maker's patched JSAP (com.martiansoftware.jsap, no registry serves it): a parameter named by a short flag (-x) and/or a long flag (--name).
package com.martiansoftware.jsap;

abstract class Flagged extends Parameter {
	private final char shortFlag;

	private final String longFlag;

	Flagged(String id, String defaultValue, char shortFlag, String longFlag, String help) {
		super(id, defaultValue, help);
		this.shortFlag = shortFlag;
		this.longFlag = longFlag;
	}

	public char getShortFlag() {
		return shortFlag;
	}

	public String getLongFlag() {
		return longFlag;
	}

	/**
	 * True if the parameter takes a value after its flag.
	 */
	abstract boolean takesValue();

	/**
	 * True if the value may be left out.
	 */
	boolean valueIsOptional() {
		return false;
	}

	String flagSyntax() {
		return shortFlag != JSAP.NO_SHORTFLAG ? "-" + shortFlag : "--" + longFlag;
	}
}
