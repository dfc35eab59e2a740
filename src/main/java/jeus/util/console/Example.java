package jeus.util.console;

/**
 * One usage example of a command: a command line and what it does. Printed by the command help.
 */
public class Example {
	private final String commandLine;

	private final String comment;

	public Example(String commandLine, String comment) {
		this.commandLine = commandLine;
		this.comment = comment;
	}

	public String getCommandLine() {
		return commandLine;
	}

	public String getComment() {
		return comment;
	}
}
