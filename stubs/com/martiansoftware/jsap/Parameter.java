// Stand-in for the maker's patched JSAP (com.martiansoftware.jsap, no registry serves it): one parameter of a command line, named by its id.
package com.martiansoftware.jsap;

public abstract class Parameter {
	private final String id;

	private final String defaultValue;

	private String help;

	private boolean hiddenHelp;

	protected Parameter(String id, String defaultValue, String help) {
		this.id = id;
		this.defaultValue = defaultValue;
		this.help = help;
	}

	public String getID() {
		return id;
	}

	public String getDefault() {
		return defaultValue;
	}

	public String getHelp() {
		return help;
	}

	public void setHelp(String help) {
		this.help = help;
	}

	boolean isHiddenHelp() {
		return hiddenHelp;
	}

	void hideHelp(boolean hidden) {
		this.hiddenHelp = hidden;
	}

	/**
	 * The parser of the values, or null for a switch.
	 */
	StringParser getStringParser() {
		return null;
	}

	boolean isRequired() {
		return false;
	}

	/**
	 * The parameter as it appears in a usage line.
	 */
	abstract String getSyntax();

	/**
	 * A new parameter with the same settings; results are kept apart from the copied one.
	 */
	abstract Parameter copy();
}
