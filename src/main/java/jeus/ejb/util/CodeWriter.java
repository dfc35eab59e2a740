package jeus.ejb.util;

import java.io.FilterWriter;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;

/**
 * Writes generated source code line by line with the current indentation. Every write reaches
 * the underlying stream at once, so the stream can be flushed and closed without closing this
 * writer.
 */
public class CodeWriter extends FilterWriter {
	private static final String LINE_SEPARATOR = System.getProperty("line.separator");

	private int indent;
	private boolean lineStart = true;

	public CodeWriter(OutputStream out) {
		super(new OutputStreamWriter(out));
	}

	/** Writes the text and ends the line. */
	public void write(String text) throws IOException {
		cwrite(text);
		out.write(LINE_SEPARATOR);
		lineStart = true;
		out.flush();
	}

	/** Writes the text and leaves the line open. */
	public void cwrite(String text) throws IOException {
		if (lineStart) {
			for (int i = 0; i < indent; i++) {
				out.write('\t');
			}
			lineStart = false;
		}
		out.write(text);
		out.flush();
	}

	/** Indents the lines that follow one level more. */
	public void TabIn() {
		indent++;
	}

	/** Indents the lines that follow one level less. */
	public void TabOut() {
		if (indent > 0) {
			indent--;
		}
	}
}
