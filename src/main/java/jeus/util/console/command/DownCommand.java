/*
 * Shuts down a JEUS node, or all clustered nodes with -all, over the node controller connection
 * opened by the parent class. Unless -i is given, the user is asked to confirm on the console
 * reader, and only an answer of "y" (any case) proceeds. The -e flag is passed as the exit flag to
 * down or downAll.
 */
package jeus.util.console.command;

import java.io.BufferedReader;
import java.io.PrintStream;

import jeus.util.console.ConsoleUtil;
import jeus.util.console.Option;

/**
 * Down the given JEUS node.
 */
public class DownCommand extends NodeControllerCommand {
	private Option exitOption = new Option("e",
	        "perform \"jeusexit\". If the JEUS node is not booted, just terminate the JEUS manager.", true);
	private Option immediateOption;
	private Option allOption;
	private BufferedReader input;

	public DownCommand(String nodeName, BufferedReader input, String realNodeName) {
		super("down",
		        "down the JEUS node. This terminates the engine container(s) of JEUS node. If the JEUS node is not booted, fail to down the JEUS node.",
		        nodeName, realNodeName);
		registerArgument(this.exitOption);
		this.immediateOption = new Option("i", "down immediately without confirm", true);
		registerArgument(this.immediateOption);
		this.allOption = new Option("all", "down all of the clustered JEUS node(s)", true);
		registerArgument(this.allOption);
		this.input = input;
	}

	public void run(PrintStream out) throws Exception {
		// If the connection cannot be opened, the method returns before the try block, so
		// closeConnection is not called.
		if (!openConnection(out)) {
			return;
		}

		try {
			String[] answer = new String[1];
			if (!this.immediateOption.isSet()) {
				answer = ConsoleUtil
				        .getCommandStrings(this.input, "Do you really want to down the JEUS node [" + this.nodeName
				                + "]? (y : n):");
			}
			else {
				answer[0] = "y";
			}

			// A null or empty answer, or anything but "y", falls through with no action, though
			// the connection is still closed below.
			if ((answer != null) && (answer.length > 0) && answer[0].equalsIgnoreCase("y")) {
				boolean isExit = this.exitOption.isSet();
				if (this.allOption.isSet()) {
					downAll(out, isExit);
				}
				else {
					down(out, isExit);
				}
			}
		}
		finally {
			closeConnection();
		}
	}
}
