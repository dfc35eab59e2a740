// Stand-in for the maker's patched JSAP (com.martiansoftware.jsap, no registry serves it): splits a command line into arguments.
package com.martiansoftware.jsap;

import java.util.ArrayList;
import java.util.List;

public class CommandLineTokenizer {
	private CommandLineTokenizer() {
	}

	/**
	 * Splits at white space; text in double or single quotes is one argument without the quotes,
	 * and a backslash keeps the next character as it is.
	 */
	public static String[] tokenize(String commandLine) {
		List<String> args = new ArrayList<String>();
		if (commandLine == null)
			return new String[0];
		StringBuffer arg = null;
		char quote = 0;
		for (int i = 0; i < commandLine.length(); i++) {
			char c = commandLine.charAt(i);
			if (c == '\\' && i + 1 < commandLine.length()) {
				if (arg == null)
					arg = new StringBuffer();
				arg.append(commandLine.charAt(++i));
			} else if (quote != 0) {
				if (c == quote)
					quote = 0;
				else
					arg.append(c);
			} else if (c == '"' || c == '\'') {
				quote = c;
				if (arg == null)
					arg = new StringBuffer();
			} else if (Character.isWhitespace(c)) {
				if (arg != null)
					args.add(arg.toString());
				arg = null;
			} else {
				if (arg == null)
					arg = new StringBuffer();
				arg.append(c);
			}
		}
		if (arg != null)
			args.add(arg.toString());
		return args.toArray(new String[args.size()]);
	}
}
