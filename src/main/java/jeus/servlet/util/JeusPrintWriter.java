package jeus.servlet.util;

import java.io.PrintWriter;
import java.io.StringWriter;

import jeus.servlet.engine.io.ServletOutputStreamWriter;

/**
 * A PrintWriter that collects what is printed (a stack trace, a page fragment) as text, so it can
 * be escaped before it goes to the response writer it was made for.
 */
public class JeusPrintWriter extends PrintWriter {
	private final StringWriter buffer;
	private final ServletOutputStreamWriter target;

	public JeusPrintWriter(ServletOutputStreamWriter target) {
		this(new StringWriter(), target);
	}

	private JeusPrintWriter(StringWriter buffer, ServletOutputStreamWriter target) {
		super(buffer);
		this.buffer = buffer;
		this.target = target;
	}

	/** The text collected since the last clear. */
	public String getString() {
		flush();
		return buffer.toString();
	}

	public void clear() {
		flush();
		buffer.getBuffer().setLength(0);
	}

	public ServletOutputStreamWriter getTarget() {
		return target;
	}
}
