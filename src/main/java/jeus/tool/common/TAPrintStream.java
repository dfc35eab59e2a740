package jeus.tool.common;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

/**
 * A print stream that writes to a stream and shows the same text in a text area as well, so a
 * screen can show what a tool prints while it runs.
 */
public class TAPrintStream extends PrintStream {
	private final JTextArea textArea;

	public TAPrintStream(JTextArea textArea, PrintStream out) {
		super(out, true);
		this.textArea = textArea;
	}

	public void write(byte[] buf, int off, int len) {
		super.write(buf, off, len);
		append(new String(buf, off, len));
	}

	public void write(int b) {
		super.write(b);
		append(String.valueOf((char) b));
	}

	private void append(final String text) {
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				textArea.append(text);
				textArea.setCaretPosition(textArea.getDocument().getLength());
			}
		});
	}
}
