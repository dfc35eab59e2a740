package jeus.util.console.command;

import java.io.PrintStream;

import javax.management.MBeanServerConnection;

/**
 * A command that only carries a name and simple help. Running it writes nothing to the stream.
 */
public class WCPrevCommand extends JeusMBeanCommand {

	/**
	 * It creates the command with given command name and simple help. The given connection is not used.
	 */
	public WCPrevCommand(String commandName, String simpleHelp,
			MBeanServerConnection utility) {
		super(commandName, simpleHelp);
	}

	/**
	 * Run method of command. It does nothing.
	 */
	public void run(PrintStream out) throws Exception {
	}
}
