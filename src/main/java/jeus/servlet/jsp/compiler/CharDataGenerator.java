package jeus.servlet.jsp.compiler;

import java.util.Stack;

/**
 * Generates the write calls for template text, split into blocks of at most
 * ONE_WRITE_LIMIT characters.
 */
public class CharDataGenerator extends Generator implements TrimEnable {

	/**
	 * generate uses the literal 8192 as its block size, so it must match this value.
	 */
	private static final int ONE_WRITE_LIMIT = 8192;
	private char[] chars;

	private Stack outStack = null;

	/**
	 * When true, the text is written without surrounding double quotes and
	 * embedded double quotes are left unescaped.
	 */
	private boolean notIncludeQuote;
	private boolean isTextPlain;

	/**
	 * The half-open range from starting to limit is the text written. The trim methods move both
	 * ends inward.
	 */
	private int starting;
	private int limit;

	/**
	 * Creates a new instance of CharDataGenerator
	 *
	 * @param chars
	 * @param start
	 * @param stop
	 */
	public CharDataGenerator(
			final char[] chars,
			final Mark start,
			final Mark stop) {
		this.start = start;
		this.stop = stop;
		this.chars = chars;
		this.starting = 0;
		this.limit = (chars == null) ? 0 : chars.length;
	}

	/**
	 * @param chars
	 * @param start
	 * @param stop
	 * @param notIncludeQuote
	 * @param isTextPlain
	 */
	public CharDataGenerator(
			final char[] chars,
			final Mark start,
			final Mark stop,
			final boolean notIncludeQuote,
			final boolean isTextPlain) {
		this(chars, start, stop);
		this.notIncludeQuote = notIncludeQuote;
		this.isTextPlain = isTextPlain;
		this.starting = 0;
		this.limit = (chars == null) ? 0 : chars.length;
	}

	public CharDataGenerator(
			final char[] chars,
			final Mark start,
			final Mark stop,
			Stack outStack) {
		this.start = start;
		this.stop = stop;
		this.chars = chars;
		this.outStack = outStack;
		this.starting = 0;
		this.limit = (chars == null) ? 0 : chars.length;
	}

	public void generate(StringBuffer str) {
		str.append(chars);
	}

	/**
	 * Text that is all whitespace leaves starting equal to limit, so an empty string is written.
	 */
	public void forwardTrim() {
		if (chars == null || chars.length == 0) {
			return;
		}

		for (int i = starting; i < limit; i++) {
			if (Character.isWhitespace(chars[i])) {
				starting++;
			} else {
				break;
			}
		}
	}

	/**
	 * Stops at starting, so after a forward trim the range cannot go below empty.
	 */
	public void backwardTrim() {
		if (chars == null || chars.length == 0) {
			return;
		}

		for (int i = limit - 1; i >= starting; i--) {
			if (Character.isWhitespace(chars[i])) {
				limit--;
			} else {
				break;
			}
		}
	}

	/**
	 * For example, 20000 characters give blocks 0 to 8192 and 8192 to 16384, then a tail 16384 to
	 * 20000. Exactly 16384 characters end with an empty write.
	 */
	public boolean generate(final ServletWriter writer, final String methodName) {
		if (limit - starting > ONE_WRITE_LIMIT) {
			final int loop = (limit - starting) / ONE_WRITE_LIMIT;
			int i = 0;
			int blockSize = 0;
			for (; i < loop; i++) {
				blockSize = 8192;
				this.writeOneBlock(writer, starting + ((i + 1) * blockSize), starting + (i * blockSize));
			}

			this.writeOneBlock(writer, limit, starting + i * blockSize);
		} else {
			this.writeOneBlock(writer, limit, starting);
		}
		return true;
	}

	/**
	 * Writes chars from valueOfFor up to loop (exclusive) to the top of outStack, or to "out" when
	 * the stack is empty.
	 */
	private void writeOneBlock(
			final ServletWriter writer,
			final int loop,
			final int valueOfFor) {
		String out = "out";
		if (outStack != null && outStack.size() != 0) {
			out = (String) outStack.peek();
		}
		writer.indent();
		writer.print(out + ".write(");
		appendDoubleQuote(writer);

		final StringBuffer buffer = new StringBuffer();
		for (int i = valueOfFor; i < loop; i++) {
			final int c = chars[i];
			switch (c) {
				case '\n':
					//  The carriage return, newline sequence
					//  is mapped to a single newline character.  This explains the absence
					//  of the \r, which would map to another newline.
					if (isTextPlain) {
						buffer.append("\\n");
					} else {
						buffer.append("\\r\\n");
					}
					break;
				case '\r':
					// A CR followed by LF, even in the next block, is dropped so that the LF writes
					// the pair. A lone CR, or one that ends the text, becomes \r\n.
					if (i + 1 == limit || chars[i + 1] != '\n') {
						buffer.append("\\r\\n");
					} else {
						break;
					}
					break;
				case '"':
					appendDoubleQutoeInString(buffer);
					break;
				case '\t':
					buffer.append("\\t");
					break;
				case '\\':
					buffer.append("\\\\");
					break;
				default:
					buffer.append((char) c);
					break;
			}
		}

		writer.print(buffer.toString());
		appendDoubleQuote(writer);
		writer.print("); //CodeDataGenerator\r\n");
	}

	private void appendDoubleQuote(final ServletWriter writer) {
		if (!notIncludeQuote) {
			writer.print("\"");
		}
	}

	/**
	 * Without surrounding quotes, an embedded quote is written raw.
	 */
	private void appendDoubleQutoeInString(final StringBuffer buffer) {
		if (notIncludeQuote) {
			buffer.append("\"");
		} else {
			buffer.append("\\\"");
		}
	}
}
