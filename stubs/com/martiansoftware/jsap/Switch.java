// Stand-in for the maker's patched JSAP (com.martiansoftware.jsap, no registry serves it): a flag without a value; true when given.
package com.martiansoftware.jsap;

public class Switch extends Flagged {
	public Switch(String id, char shortFlag, String longFlag) {
		this(id, shortFlag, longFlag, null);
	}

	public Switch(String id, char shortFlag, String longFlag, String help) {
		super(id, null, shortFlag, longFlag, help);
	}

	boolean takesValue() {
		return false;
	}

	String getSyntax() {
		return "[" + flagSyntax() + "]";
	}

	Parameter copy() {
		Switch copy = new Switch(getID(), getShortFlag(), getLongFlag(), getHelp());
		copy.hideHelp(isHiddenHelp());
		return copy;
	}
}
