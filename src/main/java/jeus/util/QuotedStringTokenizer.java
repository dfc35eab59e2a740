/*
 * Splits the string once, in the constructor, into a token list that the StringTokenizer methods
 * hand out in order through the cursor next. The superclass gets an empty string, so all reading
 * goes through the list.
 */
package jeus.util;

import java.util.ArrayList;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;

/**
 * A tokenizer that keeps quoted text together: in -Dname="a b" c the delimiter inside the quotes
 * does not split. Double and single quotes are recognized; they are dropped from the tokens
 * unless returnQuotes is set.
 */
public class QuotedStringTokenizer extends StringTokenizer {
	private final List<String> tokens = new ArrayList<String>();
	private int next;

	public QuotedStringTokenizer(String str) {
		this(str, " \t\n\r\f", false, false);
	}

	public QuotedStringTokenizer(String str, String delim) {
		this(str, delim, false, false);
	}

	public QuotedStringTokenizer(String str, String delim, boolean returnDelims, boolean returnQuotes) {
		super("");
		StringBuilder token = new StringBuilder();
		boolean inToken = false;
		char quote = 0;
		for (int i = 0; i < str.length(); i++) {
			char c = str.charAt(i);
			// Inside quotes every character, delimiters included, joins the token until the same
			// quote closes it. An unclosed quote runs to the end of the string.
			if (quote != 0) {
				if (c == quote) {
					quote = 0;
					if (returnQuotes)
						token.append(c);
				} else {
					token.append(c);
				}
			} else if (c == '"' || c == '\'') {
				quote = c;
				// Set here so that an empty pair like '' still yields an empty token.
				inToken = true;
				if (returnQuotes)
					token.append(c);
			} else if (delim.indexOf(c) >= 0) {
				if (inToken) {
					tokens.add(token.toString());
					token.setLength(0);
					inToken = false;
				}
				// With returnDelims, each delimiter becomes its own token: "a  b" gives "a", " ",
				// " ", "b".
				if (returnDelims)
					tokens.add(String.valueOf(c));
			} else {
				token.append(c);
				inToken = true;
			}
		}
		if (inToken)
			tokens.add(token.toString());
	}

	public boolean hasMoreTokens() {
		return next < tokens.size();
	}

	public String nextToken() {
		if (next >= tokens.size())
			throw new NoSuchElementException();
		return tokens.get(next++);
	}

	/**
	 * The delimiter argument is ignored, since splitting was fixed in the constructor.
	 */
	public String nextToken(String delim) {
		return nextToken();
	}

	public boolean hasMoreElements() {
		return hasMoreTokens();
	}

	public Object nextElement() {
		return nextToken();
	}

	public int countTokens() {
		return tokens.size() - next;
	}
}
