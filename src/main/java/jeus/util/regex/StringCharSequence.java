package jeus.util.regex;

/**
 * A String as a CharSequence, for the pattern matching of java.util.regex.
 */
public class StringCharSequence implements CharSequence {
	private final String s;

	public StringCharSequence(String s) {
		this.s = s;
	}

	public int length() {
		return s.length();
	}

	public char charAt(int index) {
		return s.charAt(index);
	}

	public CharSequence subSequence(int start, int end) {
		return s.substring(start, end);
	}

	public String toString() {
		return s;
	}
}
