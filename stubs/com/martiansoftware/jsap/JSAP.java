// Stand-in for the maker's patched JSAP (com.martiansoftware.jsap, no registry serves it): a set of parameters and the parser of a command line against them.
package com.martiansoftware.jsap;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Parses an argument list: flags (-x, -xvalue, -x value, --name, --name=value, --name value) in
 * any order, positional values for the unflagged options in registration order. Everything after
 * a finisher is kept as the remainings of the result. A value left over once the unflagged options
 * are filled fails the parse of a command (CommandParser); a program's own arguments keep it and
 * what follows as the remainings (the console's one-step command after its login arguments).
 */
public class JSAP {
	public static final StringParser STRING_PARSER = StringParser.of("string");

	public static final StringParser INTEGER_PARSER = StringParser.of("integer");

	public static final StringParser SHORT_PARSER = StringParser.of("short");

	public static final StringParser BOOLEAN_PARSER = StringParser.of("boolean");

	public static final String NO_DEFAULT = null;

	public static final char NO_SHORTFLAG = '\0';

	public static final String NO_LONGFLAG = null;

	private final List<Parameter> parameters = new ArrayList<Parameter>();

	public JSAP() {
	}

	public JSAP registerParameter(Parameter parameter) throws JSAPException {
		for (Parameter p : parameters) {
			if (p.getID().equals(parameter.getID()))
				throw new JSAPException("A parameter with the ID '" + parameter.getID() + "' is already registered.");
			if (p instanceof Flagged && parameter instanceof Flagged) {
				Flagged a = (Flagged) p, b = (Flagged) parameter;
				if (b.getShortFlag() != NO_SHORTFLAG && a.getShortFlag() == b.getShortFlag())
					throw new JSAPException("The flag -" + b.getShortFlag() + " is already registered.");
				if (b.getLongFlag() != null && b.getLongFlag().equals(a.getLongFlag()))
					throw new JSAPException("The flag --" + b.getLongFlag() + " is already registered.");
			}
		}
		parameters.add(parameter);
		return this;
	}

	public JSAP registerParameters(Parameter[] parameters) throws JSAPException {
		for (int i = 0; i < parameters.length; i++)
			registerParameter(parameters[i]);
		return this;
	}

	public Parameter getByID(String id) {
		for (Parameter p : parameters) {
			if (p.getID().equals(id))
				return p;
		}
		return null;
	}

	List<Parameter> getParameters() {
		return parameters;
	}

	/**
	 * An empty parser of the same kind, for duplicate.
	 */
	JSAP newEmpty() {
		return new JSAP();
	}

	/**
	 * A new parser with copies of the parameters, to which more parameters can be added.
	 */
	public JSAP duplicate() {
		JSAP copy = newEmpty();
		for (Parameter p : parameters)
			copy.parameters.add(p.copy());
		return copy;
	}

	public JSAPResult parse(String commandLine) {
		return parse(CommandLineTokenizer.tokenize(commandLine));
	}

	public JSAPResult parse(String[] args) {
		return parseArguments(args);
	}

	JSAPResult parseArguments(String[] args) {
		return parseArguments(args, false);
	}

	/**
	 * The parse itself; it reports nothing, the errors stay in the result.
	 *
	 * @param command whether an argument that no parameter takes is an error
	 */
	JSAPResult parseArguments(String[] args, boolean command) {
		JSAPResult result = new JSAPResult();
		List<UnflaggedOption> unflagged = new ArrayList<UnflaggedOption>();
		for (Parameter p : parameters) {
			if (p instanceof Switch || p instanceof QualifiedSwitch)
				result.markSwitch(p.getID());
			if (p instanceof UnflaggedOption)
				unflagged.add((UnflaggedOption) p);
			if (p.getDefault() != null && p.getStringParser() != null) {
				try {
					result.setDefault(p.getID(), p.getStringParser().parse(p.getDefault()));
				} catch (JSAPException e) {
					result.addError("bad default of " + p.getID() + ": " + e.getMessage());
				}
			}
		}

		int next = 0;
		for (int i = 0; args != null && i < args.length; i++) {
			String token = args[i];
			if (token.startsWith("--") && token.length() > 2) {
				String name = token.substring(2);
				String value = null;
				int cut = indexOfSeparator(name);
				if (cut > 0) {
					value = name.substring(cut + 1);
					name = name.substring(0, cut);
				}
				Flagged flagged = byLongFlag(name);
				if (flagged == null)
					result.addError("Unknown flag --" + name + ".");
				else
					i = takeFlag(result, flagged, value, args, i);
			} else if (token.startsWith("-") && token.length() > 1) {
				Flagged flagged = byShortFlag(token.charAt(1));
				if (flagged == null) {
					result.addError("Unknown flag " + token + ".");
				} else if (!flagged.takesValue()) {
					result.addValue(flagged.getID(), Boolean.TRUE);
					for (int k = 2; k < token.length(); k++) {
						Flagged more = byShortFlag(token.charAt(k));
						if (more == null || more.takesValue())
							result.addError("Unknown flag -" + token.charAt(k) + " in " + token + ".");
						else
							result.addValue(more.getID(), Boolean.TRUE);
					}
				} else {
					String value = token.substring(2);
					if (value.startsWith(":") || value.startsWith("="))
						value = value.substring(1);
					i = takeFlag(result, flagged, value.length() == 0 ? null : value, args, i);
				}
			} else if (next < unflagged.size()) {
				UnflaggedOption option = unflagged.get(next);
				addParsed(result, option, token);
				if (!option.isGreedy())
					next++;
				if (option.isFinisher()) {
					result.setRemainings(Arrays.copyOfRange(args, i + 1, args.length));
					break;
				}
			} else if (command) {
				result.addError("Unexpected argument: " + token + ".");
			} else {
				result.setRemainings(Arrays.copyOfRange(args, i, args.length));
				break;
			}
		}

		for (Parameter p : parameters) {
			if (p.isRequired() && !result.userSpecified(p.getID()) && p.getDefault() == null)
				result.addError("Parameter '" + p.getID() + "' is required.");
		}
		return result;
	}

	private static int indexOfSeparator(String name) {
		int eq = name.indexOf('='), colon = name.indexOf(':');
		if (eq < 0)
			return colon;
		if (colon < 0)
			return eq;
		return Math.min(eq, colon);
	}

	/**
	 * Stores the value of a flag: the given one, else the next argument unless it is a flag.
	 * Returns the index of the last argument used.
	 */
	private int takeFlag(JSAPResult result, Flagged flagged, String value, String[] args, int i) {
		if (!flagged.takesValue()) {
			result.addValue(flagged.getID(), Boolean.TRUE);
		} else if (value != null) {
			addParsed(result, flagged, value);
		} else if (i + 1 < args.length && !(args[i + 1].startsWith("-") && args[i + 1].length() > 1)) {
			addParsed(result, flagged, args[++i]);
		} else if (flagged.valueIsOptional()) {
			result.markSpecified(flagged.getID());
		} else {
			result.addError("The flag " + flagged.flagSyntax() + " needs a value.");
		}
		return i;
	}

	private static void addParsed(JSAPResult result, Parameter p, String text) {
		try {
			result.addValue(p.getID(), p.getStringParser() == null ? text : p.getStringParser().parse(text));
		} catch (JSAPException e) {
			result.addError(p.getID() + ": " + e.getMessage());
		}
	}

	private Flagged byShortFlag(char c) {
		for (Parameter p : parameters) {
			if (p instanceof Flagged && c != NO_SHORTFLAG && ((Flagged) p).getShortFlag() == c)
				return (Flagged) p;
		}
		return null;
	}

	private Flagged byLongFlag(String name) {
		for (Parameter p : parameters) {
			if (p instanceof Flagged && name.equals(((Flagged) p).getLongFlag()))
				return (Flagged) p;
		}
		return null;
	}

	/**
	 * The parameters as a usage line, hidden ones left out.
	 */
	public String getUsage() {
		StringBuffer buf = new StringBuffer();
		for (Parameter p : parameters) {
			if (p.isHiddenHelp())
				continue;
			if (buf.length() > 0)
				buf.append(' ');
			buf.append(p.getSyntax());
		}
		return buf.toString();
	}

	/**
	 * One line per visible parameter with its help text.
	 */
	public String getHelp() {
		StringBuffer buf = new StringBuffer();
		for (Parameter p : parameters) {
			if (p.isHiddenHelp())
				continue;
			buf.append("  ").append(p.getSyntax());
			if (p.getHelp() != null)
				buf.append("\n        ").append(p.getHelp());
			buf.append('\n');
		}
		return buf.toString();
	}
}
