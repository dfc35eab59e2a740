package jeus.util.console;

import java.util.ArrayList;
import java.util.List;

import javax.management.MBeanServerConnection;

/**
 * A named set of console commands, such as "Servlet" (alias "web"). A command of a group other
 * than the default one is typed after the group name or alias, e.g. "web cfg". The MBean server
 * connection and the node name of the console are shared by every group.
 */
public class Group {
	protected static MBeanServerConnection utility;

	protected static String nodeName;

	private final String name;

	private final String aliasName;

	private final List<Command> commands = new ArrayList<Command>();

	public Group(String name, String aliasName) {
		this.name = name;
		this.aliasName = aliasName;
	}

	public String getName() {
		return name;
	}

	public String getAliasName() {
		return aliasName;
	}

	public boolean isNamed(String groupName) {
		return name.equalsIgnoreCase(groupName) || (aliasName != null && aliasName.equalsIgnoreCase(groupName));
	}

	public void registerCommand(Command command) {
		commands.add(command);
	}

	public List<Command> getCommands() {
		return commands;
	}

	/**
	 * The command with the name or alias, or null.
	 */
	public Command getCommand(String commandName) {
		for (Command command : commands) {
			if (command.isNamed(commandName))
				return command;
		}
		return null;
	}

	public void setUtility(MBeanServerConnection connection) {
		utility = connection;
	}

	public void setNodeName(String node) {
		nodeName = node;
	}

	public static MBeanServerConnection getUtility() {
		return utility;
	}

	public static String getNodeName() {
		return nodeName;
	}

	/**
	 * Called when a console property this group listens to has changed.
	 */
	public void notifyToChangeProperty(String propertyKey) {
	}
}
