package jeus.util.logging;

import jeus.util.JeusPrintStream;

/**
 * Writes records to the console the process started with (JeusPrintStream.out), which stays the
 * real standard output after System.out is bound to the logger. Closing only flushes it.
 */
public class ConsoleHandler extends StreamHandler {

	public ConsoleHandler() {
		setOutputStream(JeusPrintStream.out, 0);
	}

	public void close() throws SecurityException {
		flush();
	}
}
