package jeus.tool.console.console;

import jeus.util.console.JeusadminConsole;

/**
 * The console started by ConsoleBootstrapper: the JEUS administration console (jeusadmin), with
 * the same arguments.
 */
public class ConsoleMain {
	private ConsoleMain() {
	}

	public static void main(String[] args) {
		JeusadminConsole.main(args);
	}
}
