package jeus.external.tmax;

/**
 * Builds the fixed-width lines of the console's tables: each call adds a value padded to a
 * column width, aligned left, right or centered.
 */
public class Printer {
	private final StringBuffer buf;

	public Printer(int capacity) {
		buf = new StringBuffer(capacity);
	}

	public Printer append(Object value) {
		buf.append(value);
		return this;
	}

	/**
	 * Ends the current line.
	 */
	public Printer next() {
		buf.append(System.getProperty("line.separator"));
		return this;
	}

	public Printer skip(int n) {
		return pad(n);
	}

	public Printer left(Object value, int width) {
		String s = String.valueOf(value);
		buf.append(s);
		return pad(width - s.length());
	}

	public Printer right(Object value, int width) {
		String s = String.valueOf(value);
		pad(width - s.length());
		buf.append(s);
		return this;
	}

	public Printer center(Object value, int width) {
		String s = String.valueOf(value);
		int space = width - s.length();
		pad(space / 2);
		buf.append(s);
		return pad(space - space / 2);
	}

	private Printer pad(int n) {
		for (int i = 0; i < n; i++)
			buf.append(' ');
		return this;
	}

	public String toString() {
		return buf.toString();
	}
}
