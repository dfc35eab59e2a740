package jeus.util.console.command;

import javax.management.MBeanServerConnection;

import jeus.util.console.Command;
import jeus.util.console.Group;

/**
 * A console command that works through an MBean server connection. Without a connection of its
 * own it uses the console's connection at the time it is made.
 */
public abstract class MBeanCommand extends Command {
	protected MBeanServerConnection utility;

	public MBeanCommand(String commandName, String simpleHelp, MBeanServerConnection utility) {
		super(commandName, simpleHelp);
		this.utility = utility;
	}

	public MBeanCommand(String commandName, String simpleHelp) {
		this(commandName, simpleHelp, Group.getUtility());
	}
}
