/*
 * Formats console help text on the given stream from the data each Command and Group holds.
 * printCommandList gives a one-line summary per command, group by group. printCommandHelp gives
 * one command's usage, argument details and examples.
 */
package jeus.util.console.command;

import java.io.PrintStream;
import java.util.List;

import jeus.util.console.ArgumentHandler;
import jeus.util.console.Command;
import jeus.util.console.Example;
import jeus.util.console.Group;

/**
 * Prints the command list of a console and the usage of one command.
 */
public class HelpCommand {
	private HelpCommand() {
	}

	public static void printCommandHelp(PrintStream out, Command command) {
		String head = command.getName();
		// Aliases are appended in List form, so the heading for "exit" with alias "quit" reads
		// "exit [quit]".
		if (!command.getAliasNames().isEmpty())
			head += " " + command.getAliasNames();
		out.println(head);
		ArgumentHandler.printWrapped(out, "    ", command.getSimpleHelp());
		out.println(command.getArgumentHandler().getUsage("  usage: " + command.getName()));
		command.getArgumentHandler().printArguments(out);
		List<Example> examples = command.getExamples();
		if (!examples.isEmpty()) {
			out.println("  examples:");
			for (Example example : examples) {
				out.println("    " + example.getCommandLine());
				ArgumentHandler.printWrapped(out, "        ", example.getComment());
			}
		}
	}

	/**
	 * One line per command, group by group; the default group first and without its name.
	 */
	public static void printCommandList(PrintStream out, Group defaultGroup, List<Group> groups) {
		if (defaultGroup != null)
			printGroup(out, defaultGroup, "");
		for (Group group : groups) {
			// Compared by identity, so the default group is not listed a second time when it is
			// also in the list.
			if (group == defaultGroup)
				continue;
			out.println();
			// Commands are shown prefixed with the alias, or with the group name if there is no
			// alias, because that is what the user types, e.g. "web cfg".
			String alias = group.getAliasName() != null ? group.getAliasName() : group.getName();
			out.println("[" + group.getName() + "] commands, typed after \"" + alias + "\"");
			printGroup(out, group, alias + " ");
		}
		out.println();
		out.println("help [command] : show the usage of the command; exit, quit : end the console");
	}

	private static void printGroup(PrintStream out, Group group, String prefix) {
		for (Command command : group.getCommands()) {
			String name = prefix + command.getName();
			// Names are padded to 24 characters so the help texts line up; "web cfg" gets 17
			// spaces. Longer names get a single space instead.
			out.println("  " + (name.length() < 24 ? name + ArgumentHandler.getSpaceString(24 - name.length()) : name + " ")
					+ command.getSimpleHelp());
		}
	}
}
