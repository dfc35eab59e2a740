package jeus.util.console;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.logging.Handler;
import java.util.logging.Level;

import javax.management.MBeanServerConnection;
import javax.management.ObjectName;
import javax.naming.NoInitialContextException;

import jeus.management.JMXManagerException;
import jeus.server.manager.JeusCommanderException;
import jeus.util.JeusImproperCommanderException;
import jeus.util.StringUtil;
import jeus.util.console.command.HelpCommand;
import jeus.util.logging.JeusLogger;
import jeus.util.message.JeusMessage_Console;

/**
 * Base of the command-line consoles (jeusadmin, appcompiler). mainMethod parses the console's own
 * arguments, runs runConsole and, for an interactive console whose runConsole reports that no
 * one-step command was given, reads commands from the input until "exit" or "quit". A command line
 * is a command name, optionally after a group name or alias, and the command's arguments.
 */
public abstract class AbstractConsole {
	/**
	 * What runConsole returns when it ran no one-step command, so the interactive loop follows.
	 */
	protected static final int NO_ONE_STEP_REQUEST = 2;

	protected static JeusLogger logger;

	protected PrintStream out = System.out;

	protected BufferedReader input = new BufferedReader(new InputStreamReader(System.in));

	protected String nodeName;

	protected String realNodeName;

	/**
	 * When set, logging in asks no security service.
	 */
	protected boolean doNotUseSecurity;

	private final String consoleName;

	private final String simpleHelp;

	private final boolean interactive;

	private final ArgumentHandler argumentHandler = new ArgumentHandler();

	private final ArgumentedOption helpOption;

	private final List<Group> groups = new ArrayList<Group>();

	private Group defaultGroup;

	private boolean exitRequested;

	public AbstractConsole(String consoleName, String simpleHelp, boolean interactive) {
		this(consoleName, simpleHelp, interactive, false);
	}

	public AbstractConsole(String consoleName, String simpleHelp, boolean interactive, boolean doNotUseSecurity) {
		this.consoleName = consoleName;
		this.simpleHelp = simpleHelp;
		this.interactive = interactive;
		this.doNotUseSecurity = doNotUseSecurity;
		synchronized (AbstractConsole.class) {
			if (logger == null)
				logger = JeusLogger.createDefaultConsoleJeusLogger("jeus");
		}
		helpOption = new ArgumentedOption("help", "option", "show the usage, or the help of the option", null, true, false);
		helpOption.valueOptional = true;
		registerArgument(helpOption);
	}

	protected abstract int runConsole() throws JeusImproperCommanderException;

	protected abstract void registerCommands();

	protected abstract String getPrompt();

	protected abstract String getWelcomeMessage();

	protected abstract MBeanServerConnection initializeConnection() throws JMXManagerException, NoInitialContextException;

	/**
	 * The MBean that must exist for the server to count as running, or null to skip the check.
	 */
	protected abstract ObjectName getTargetObjectName() throws Exception;

	public String getConsoleName() {
		return consoleName;
	}

	public String getSimpleHelp() {
		return simpleHelp;
	}

	protected void registerArgument(Argument argument) {
		argumentHandler.registerArgument(argument);
	}

	protected void consume(String[] args) throws JeusImproperCommanderException {
		argumentHandler.consume(args);
	}

	protected ArgumentedOption getHelpOption() {
		return helpOption;
	}

	public void printConsoleHelp() {
		out.println(argumentHandler.getUsage("usage: " + consoleName));
		ArgumentHandler.printWrapped(out, "    ", simpleHelp);
		argumentHandler.printArguments(out);
	}

	protected void registerGroup(Group group) {
		groups.add(group);
	}

	protected void setDefaultGroup(Group group) {
		defaultGroup = group;
	}

	public List<Group> getGroups() {
		return groups;
	}

	/**
	 * Parses the console's arguments and checks their rules (a console adds its own). Returns
	 * false when the help was asked for and printed, so that nothing runs.
	 */
	public boolean checkArguments(String[] args) throws JeusImproperCommanderException {
		consume(args);
		if (helpOption.isSet()) {
			printConsoleHelp();
			return false;
		}
		return true;
	}

	/**
	 * Runs the console. Returns 1 for bad console arguments or a failure, 0 after the help or the
	 * interactive loop, and otherwise what runConsole returned.
	 */
	public int mainMethod(String[] args) {
		try {
			try {
				if (!checkArguments(args))
					return 0;
			} catch (JeusImproperCommanderException e) {
				out.println(e.getMessage());
				out.println(argumentHandler.getUsage("usage: " + consoleName));
				return 1;
			}
			int result = runConsole();
			if (result == NO_ONE_STEP_REQUEST && interactive) {
				runInteractive();
				result = 0;
			}
			return result;
		} catch (JeusImproperCommanderException e) {
			out.println(e.getMessage());
			return 1;
		} catch (Throwable t) {
			out.println("[ERROR] " + t);
			if (logger.isLoggable(JeusMessage_Console.Console_6_LEVEL))
				logger.log(JeusMessage_Console.Console_6_LEVEL, JeusMessage_Console.Console_6, t);
			return 1;
		} finally {
			cleanup();
		}
	}

	/**
	 * Reads and runs command lines until "exit", "quit" or the end of the input.
	 */
	protected void runInteractive() throws IOException {
		String welcome = getWelcomeMessage();
		if (welcome != null)
			out.println(welcome);
		exitRequested = false;
		while (!exitRequested) {
			out.print(getPrompt() + ">");
			out.flush();
			String line = input.readLine();
			if (line == null)
				break;
			processRequest(StringUtil.getTokenizedStringArray(line));
		}
	}

	/**
	 * Runs one command given on the console's own command line.
	 */
	protected int processOneStepRequest(String[] cmds) {
		if (groups.isEmpty())
			registerCommands();
		return processRequest(cmds);
	}

	/**
	 * Runs one command line. Returns 0 if it ran, 1 if it was unknown, badly formed or failed.
	 */
	protected int processRequest(String[] cmds) {
		if (cmds == null || cmds.length == 0)
			return 0;
		String first = cmds[0];
		if (first.equals("exit") || first.equals("quit")) {
			exitRequested = true;
			return 0;
		}
		boolean help = first.equals("help") || first.equals("h");
		String[] rest = help ? Arrays.copyOfRange(cmds, 1, cmds.length) : cmds;
		if (help && rest.length == 0) {
			HelpCommand.printCommandList(out, defaultGroup, groups);
			return 0;
		}

		Command command = null;
		int used = 1;
		if (rest.length > 1) {
			for (Group group : groups) {
				if (group.isNamed(rest[0]) && (command = group.getCommand(rest[1])) != null) {
					used = 2;
					break;
				}
			}
		}
		if (command == null && defaultGroup != null)
			command = defaultGroup.getCommand(rest[0]);
		for (int i = 0; command == null && i < groups.size(); i++)
			command = groups.get(i).getCommand(rest[0]);
		if (command == null) {
			out.println("Unknown command : " + rest[0] + ", type \"help\" for the list of commands");
			return 1;
		}
		if (help) {
			HelpCommand.printCommandHelp(out, command);
			return 0;
		}

		try {
			command.consume(Arrays.copyOfRange(rest, used, rest.length));
			command.run(out);
			return 0;
		} catch (JeusImproperCommanderException e) {
			out.println(e.getMessage());
			out.println(command.getArgumentHandler().getUsage("usage: " + command.getName()));
		} catch (JeusCommanderException e) {
			out.println(e.getMessage());
		} catch (Throwable t) {
			out.println("[ERROR] " + command.getName() + " failed : " + t);
			if (logger.isLoggable(JeusMessage_Console.Console_7_LEVEL))
				logger.log(JeusMessage_Console.Console_7_LEVEL, JeusMessage_Console.Console_7, t);
		}
		return 1;
	}

	/**
	 * Prints the prompt and reads one line split into words; text in double quotes is one word.
	 * The end of the input gives an empty array.
	 */
	public static String[] getCommandStrings(BufferedReader input, String prompt) {
		System.out.print(prompt + ">");
		System.out.flush();
		try {
			String line = input.readLine();
			return line == null ? new String[0] : StringUtil.getTokenizedStringArray(line);
		} catch (IOException e) {
			throw new jeus.util.JeusRuntimeException(JeusMessage_Console.Console_1, "", e);
		}
	}

	/**
	 * Lets the console logger and its handlers write everything.
	 */
	protected boolean enableVerbose() {
		try {
			logger.setLevel(Level.FINEST);
			Handler[] handlers = logger.getHandlers();
			for (int i = 0; i < handlers.length; i++)
				handlers[i].setLevel(Level.FINEST);
			return true;
		} catch (Throwable t) {
			return false;
		}
	}

	/**
	 * Connects to the server, checks that its target MBean exists and registers the commands.
	 */
	protected boolean checkServerRun() {
		try {
			MBeanServerConnection connection = initializeConnection();
			ObjectName target = getTargetObjectName();
			if (target != null) {
				Set names = connection.queryNames(target, null);
				if (names.isEmpty()) {
					out.println(JeusMessage_Console._13_MSG);
					return false;
				}
			}
		} catch (Throwable t) {
			out.println(JeusMessage_Console.Console_11_MSG + " : " + t);
			if (logger.isLoggable(JeusMessage_Console.Console_11_LEVEL))
				logger.log(JeusMessage_Console.Console_11_LEVEL, JeusMessage_Console.Console_11, t);
			return false;
		}
		groups.clear();
		defaultGroup = null;
		registerCommands();
		return true;
	}

	/**
	 * Releases what the console holds; called when mainMethod ends.
	 */
	protected void cleanup() {
		exitRequested = false;
	}
}
