// Stand-in for the maker's patched JSAP (com.martiansoftware.jsap, no registry serves it): picks the parser of a command line by its first word.
package com.martiansoftware.jsap;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Holds one parser per command word. The word itself is stored under the id "command": it fills
 * a parameter of that id when the parser has one, else it is set after parsing the rest.
 */
public class CommandParser {
	public static final String COMMAND = "command";

	private final Map<String, JSAP> parsers = new HashMap<String, JSAP>();

	public void registerJSAP(String command, JSAP jsap) {
		parsers.put(command, jsap);
	}

	public void registerJSAP(String command, String otherCommand, JSAP jsap) {
		parsers.put(command, jsap);
		parsers.put(otherCommand, jsap);
	}

	/**
	 * The parser registered for the command word, or null.
	 */
	public JSAP getRegisteredParser(String command) {
		return parsers.get(command);
	}

	public JSAP getJSAP(String command) {
		return parsers.get(command);
	}

	public JSAPResult parse(String commandLine) throws JSAPException {
		return parse(CommandLineTokenizer.tokenize(commandLine));
	}

	/**
	 * Parses the command line with the parser of its first word. A word without a parser gives a
	 * result holding only the word.
	 *
	 * @throws JSAPException for an empty line or when the parser reports errors, an argument that
	 *         no parameter takes among them
	 */
	public JSAPResult parse(String[] args) throws JSAPException {
		if (args == null || args.length == 0)
			throw new JSAPException("no command is given");
		JSAP jsap = parsers.get(args[0]);
		JSAPResult result;
		if (jsap == null) {
			result = new JSAPResult();
			result.set(COMMAND, args[0]);
			return result;
		}
		if (jsap.getByID(COMMAND) != null) {
			result = jsap.parseArguments(args, true);
		} else {
			result = jsap.parseArguments(Arrays.copyOfRange(args, 1, args.length), true);
			result.set(COMMAND, args[0]);
		}
		if (!result.success()) {
			Iterator it = result.getErrorMessageIterator();
			throw new JSAPException(it.next() + " usage: " + args[0] + " " + jsap.getUsage());
		}
		return result;
	}
}
