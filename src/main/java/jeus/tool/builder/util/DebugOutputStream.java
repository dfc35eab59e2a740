package jeus.tool.builder.util;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;

import jeus.tool.builder.ui.MessagePanel;

/**
 * Shows what is written to it on the builder's message board, a line at a time (while no
 * message panel exists, the text is dropped).
 */
public class DebugOutputStream extends OutputStream {
	private final ByteArrayOutputStream line = new ByteArrayOutputStream();

	public synchronized void write(int b) {
		if (b == '\n') {
			flushLine();
		} else if (b != '\r') {
			line.write(b);
		}
	}

	public synchronized void flush() {
		if (line.size() > 0)
			flushLine();
	}

	private void flushLine() {
		String text = line.toString();
		line.reset();
		if (MessagePanel.taMsgBoard != null)
			MessagePanel.showMessage(text);
	}
}
