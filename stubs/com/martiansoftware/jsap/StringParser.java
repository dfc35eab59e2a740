// Stand-in for the maker's patched JSAP (com.martiansoftware.jsap, no registry serves it): turns an argument text into its value.
package com.martiansoftware.jsap;

public abstract class StringParser {
	public abstract Object parse(String arg) throws JSAPException;

	static StringParser of(final String type) {
		return new StringParser() {
			public Object parse(String arg) throws JSAPException {
				try {
					if (type.equals("string"))
						return arg;
					if (type.equals("integer"))
						return Integer.valueOf(arg.trim());
					if (type.equals("short"))
						return Short.valueOf(arg.trim());
					String lower = arg.trim().toLowerCase();
					if (lower.equals("true") || lower.equals("t") || lower.equals("yes") || lower.equals("y") || lower.equals("1"))
						return Boolean.TRUE;
					if (lower.equals("false") || lower.equals("f") || lower.equals("no") || lower.equals("n") || lower.equals("0"))
						return Boolean.FALSE;
				} catch (NumberFormatException e) {
					// reported below
				}
				throw new JSAPException("'" + arg + "' is not a valid " + type + " value");
			}
		};
	}
}
