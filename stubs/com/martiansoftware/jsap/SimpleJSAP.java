// Stand-in for the maker's patched JSAP (com.martiansoftware.jsap, no registry serves it): a named parser built from a parameter array that reports its own parse errors.
package com.martiansoftware.jsap;

import java.util.Iterator;

public class SimpleJSAP extends JSAP {
	private final String name;

	private final String explanation;

	public SimpleJSAP(String name, Parameter[] parameters) throws JSAPException {
		this(name, null, parameters);
	}

	public SimpleJSAP(String name, String explanation, Parameter[] parameters) throws JSAPException {
		this.name = name;
		this.explanation = explanation;
		if (parameters != null)
			registerParameters(parameters);
	}

	JSAP newEmpty() {
		try {
			return new SimpleJSAP(name, explanation, null);
		} catch (JSAPException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Parses the arguments; on errors they are printed with the usage.
	 */
	public JSAPResult parse(String[] args) {
		JSAPResult result = parseArguments(args);
		if (!result.success()) {
			for (Iterator it = result.getErrorMessageIterator(); it.hasNext();)
				System.err.println("Error: " + it.next());
			System.err.println("Usage: " + getUsage());
		}
		return result;
	}

	public String getUsage() {
		String usage = super.getUsage();
		return name == null || name.length() == 0 ? usage : name + " " + usage;
	}

	public String getHelp() {
		return (explanation == null ? "" : explanation + "\n") + super.getHelp();
	}
}
