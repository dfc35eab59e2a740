/*
 * Runs a security administration console, either interactively or from scripted commands. The
 * constructor fills a security Environment from the host, port and domain options and builds the
 * command registry. run installs security with that configuration, runs any start commands, then
 * reads lines until done is set, asking for a login whenever the current subject is anonymous;
 * security is uninstalled in a finally block. Each line goes through processCommand, which handles
 * the built-ins itself. Any other line is tokenized, matched to a Command by keyword, and its
 * "-name value" pairs are turned into typed values through that command's Argument definitions
 * before it runs. main parses the process options and collects start commands from -commands and
 * -commandfile.
 */
package jeus.security.admin;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

import jeus.security.admin.command.AddCredentialCommand;
import jeus.security.admin.command.AddGroupCommand;
import jeus.security.admin.command.AddPrincipalCommand;
import jeus.security.admin.command.AddSubjectCommand;
import jeus.security.admin.command.AddUserToGroupCommand;
import jeus.security.admin.command.Argument;
import jeus.security.admin.command.AssignResourceCommand;
import jeus.security.admin.command.AssignRoleCommand;
import jeus.security.admin.command.AuthorizeResourceCommand;
import jeus.security.admin.command.AuthorizeRoleCommand;
import jeus.security.admin.command.CheckResourceCommand;
import jeus.security.admin.command.CheckRoleCommand;
import jeus.security.admin.command.ClearSubjectExpirationCommand;
import jeus.security.admin.command.Command;
import jeus.security.admin.command.ExcludeResourceCommand;
import jeus.security.admin.command.ExcludeRoleCommand;
import jeus.security.admin.command.GetCurrentDomainCommand;
import jeus.security.admin.command.GetCurrentSubjectCommand;
import jeus.security.admin.command.GetCurrentSubjectNameCommand;
import jeus.security.admin.command.GetGroupCommand;
import jeus.security.admin.command.GetGroupDescriptionCommand;
import jeus.security.admin.command.GetGroupListCommand;
import jeus.security.admin.command.GetGroupNamesCommand;
import jeus.security.admin.command.GetMembersFromGroupCommand;
import jeus.security.admin.command.GetPolicyCommand;
import jeus.security.admin.command.GetPolicyIdsCommand;
import jeus.security.admin.command.GetSubjectCommand;
import jeus.security.admin.command.GetSubjectNamesCommand;
import jeus.security.admin.command.GroupExistCommand;
import jeus.security.admin.command.IncludeResourceCommand;
import jeus.security.admin.command.IncludeRoleCommand;
import jeus.security.admin.command.IsMemberCommand;
import jeus.security.admin.command.LockSubjectCommand;
import jeus.security.admin.command.LoginCodeSubjectCommand;
import jeus.security.admin.command.LoginConfiguredCommand;
import jeus.security.admin.command.LoginPasswordCommand;
import jeus.security.admin.command.LogoutCommand;
import jeus.security.admin.command.RemoveCredentialCommand;
import jeus.security.admin.command.RemoveGroupCommand;
import jeus.security.admin.command.RemovePrincipalCommand;
import jeus.security.admin.command.RemoveSubjectCommand;
import jeus.security.admin.command.RemoveUserFromGroupCommand;
import jeus.security.admin.command.SavePolicyCommand;
import jeus.security.admin.command.SaveSubjectCommand;
import jeus.security.admin.command.SetGroupDescriptionCommand;
import jeus.security.admin.command.SetPasswordCommand;
import jeus.security.admin.command.SetSubjectDescriptionCommand;
import jeus.security.admin.command.SetSubjectExpirationCommand;
import jeus.security.admin.command.UnassignResourceCommand;
import jeus.security.admin.command.UnassignRoleCommand;
import jeus.security.admin.command.UncheckResourceCommand;
import jeus.security.admin.command.UncheckRoleCommand;
import jeus.security.admin.command.UnlockSubjectCommand;
import jeus.security.admin.command.UserExistCommand;
import jeus.security.base.AnonymousSubject;
import jeus.security.base.Environment;
import jeus.security.base.ServiceException;
import jeus.security.base.Subject;
import jeus.security.spi.LoginService;
import jeus.security.spi.SecurityInstaller;
import jeus.security.util.Constants;
import jeus.security.util.StringSerializer;
import jeus.util.CUtility;

public class SecurityAdminConsole
{
	/**
	 * Written before each read once a subject is logged in; there is no newline, so input
	 * continues on the same line.
	 */
	private static final String PROMPT = "? ";
	private static final String NEWLINE = Constants.NEWLINE;
	private static final String HEADER = "Security Administration Console Version 1.0";

	private static final String COMMENT = "#";
	private static final String ECHO = "echo";
	private static final String EXIT = "exit";
	private static final String HELP = "help";
	private static final String ASSERT_TRUE = "asserttrue";
	private static final String ASSERT_FALSE = "assertfalse";

	/**
	 * Set by the exit command or by end of input in readLine, and checked by the loop in run to
	 * stop.
	 */
	private boolean done = false;
	/**
	 * When true, writeLine prints nothing at all; main clears it unless -noprompt is also given.
	 */
	private boolean silent = false;
	private boolean noprompt = false;
	private String[] startCommands = null;
	private InputStream in = null;
	private OutputStream out = null;
	/**
	 * Holds the characters of the line readLine is reading, reused on every call and sized for
	 * 1024 characters.
	 */
	private int[] tempBuffer = new int[1024];

	/**
	 * All commands.
	 */
	private Vector commands = new Vector();

	/**
	 * Environment configuration.
	 */
	private Environment config = null;

	/**
	 * Counts only lines that reach keyword lookup, so comments, blank lines, echo, exit and help
	 * are not counted; the command wrapped by an assert is counted through the recursive call.
	 */
	private int commandCounter = 0;

	/**
	 * A null host or domain, or a negative port, keeps the configuration default, except that a
	 * null domain becomes SYSTEM_DOMAIN as both the default and the only domain.
	 */
	public SecurityAdminConsole(String domain, boolean silent,
		boolean noprompt, String host, int port,
		String[] startCommands, InputStream in, OutputStream out)
	{
		this.in = in;
		this.out = out;
		this.silent = silent;
		this.noprompt = noprompt;
		this.startCommands = startCommands;

		// Setup the configurations
		config = Environment.getSecurityManagementClientConfiguration();
		// A secure connection is required whatever options were given.
		config.requiresSecureConnection = true;

		if (host != null)
		{
			config.hostNames = new String[] { host };
		}

		if (port >= 0)
		{
			config.baseSecurityPort = port;
		}

		if (domain != null)
		{
			config.defaultDomainName = domain;
			config.domains = new String[] { domain };
		}
		else
		{
			config.defaultDomainName = "SYSTEM_DOMAIN";
			config.domains = new String[]
				{
					"SYSTEM_DOMAIN"
				};

		}

		// The registry must be filled before run, since both help and command lookup scan it.
		init();
	}

	/**
	 * The registry mixes String section headings with Command objects; lookups skip the headings,
	 * which only show in the full help listing. The first Command with a matching keyword wins,
	 * and help lists commands in this order.
	 */
	private void init()
	{
		// Login and logout
		this.commands.add("Login & logout commands");
		this.commands.add(new LoginPasswordCommand());
		this.commands.add(new LoginConfiguredCommand());
		this.commands.add(new LoginCodeSubjectCommand());
		this.commands.add(new GetCurrentDomainCommand());
		this.commands.add(new GetCurrentSubjectNameCommand());
		this.commands.add(new GetCurrentSubjectCommand());
		this.commands.add(new LogoutCommand());

		// Subject management
		this.commands.add("Subject management commands");
		this.commands.add(new AddSubjectCommand());
		this.commands.add(new RemoveSubjectCommand());
		this.commands.add(new GetSubjectNamesCommand());
		this.commands.add(new GetSubjectCommand());
		this.commands.add(new SetPasswordCommand());
		this.commands.add(new LockSubjectCommand());
		this.commands.add(new UnlockSubjectCommand());
		this.commands.add(new SetSubjectExpirationCommand());
		this.commands.add(new ClearSubjectExpirationCommand());
		this.commands.add(new AddPrincipalCommand());
		this.commands.add(new RemovePrincipalCommand());
		this.commands.add(new SetSubjectDescriptionCommand());
		this.commands.add(new AddCredentialCommand());
		this.commands.add(new RemoveCredentialCommand());
		this.commands.add(new SaveSubjectCommand());
		this.commands.add(new UserExistCommand());

		// group management
		this.commands.add("Group management commands");
		this.commands.add(new AddGroupCommand());
		this.commands.add(new AddUserToGroupCommand());
		this.commands.add(new RemoveGroupCommand());
		this.commands.add(new RemoveUserFromGroupCommand());
		this.commands.add(new GetGroupCommand());
		this.commands.add(new GetGroupNamesCommand());
		this.commands.add(new GetGroupListCommand());
		this.commands.add(new GetGroupDescriptionCommand());
		this.commands.add(new SetGroupDescriptionCommand());
		this.commands.add(new GetMembersFromGroupCommand());
		this.commands.add(new IsMemberCommand());
		this.commands.add(new GroupExistCommand());

		// Policy commands
		this.commands.add("Policy management commands");
		this.commands.add(new GetPolicyCommand());
		this.commands.add(new GetPolicyIdsCommand());
		this.commands.add(new AssignRoleCommand());
		this.commands.add(new UnassignRoleCommand());
		this.commands.add(new ExcludeRoleCommand());
		this.commands.add(new IncludeRoleCommand());
		this.commands.add(new UncheckRoleCommand());
		this.commands.add(new CheckRoleCommand());
		this.commands.add(new AssignResourceCommand());
		this.commands.add(new UnassignResourceCommand());
		this.commands.add(new ExcludeResourceCommand());
		this.commands.add(new IncludeResourceCommand());
		this.commands.add(new UncheckResourceCommand());
		this.commands.add(new CheckResourceCommand());
		this.commands.add(new SavePolicyCommand());

		// Authorization commands
		this.commands.add("Authorization commands");
		this.commands.add(new AuthorizeRoleCommand());
		this.commands.add(new AuthorizeResourceCommand());
	}

	/**
	 * With a name, returns the description of the first Command whose keyword matches it exactly
	 * (case-sensitive); for example, "help foo" with no such keyword yields a not-exist line. With
	 * null, returns the built-in summary followed by every keyword grouped under its heading.
	 */
	private synchronized String getHelpString(String command)
	{
		StringBuffer buf = new StringBuffer();

		if (command != null)
		{
			buf.append(Constants.NEWLINE);

			boolean found = false;
			for (int i = 0; i < this.commands.size(); i++)
			{
				Object o = this.commands.elementAt(i);

				if (o instanceof Command)
				{
					Command cmd = (Command) o;

					if (cmd.getKeyword().equals(command))
					{
						buf.append(cmd.toString());
						buf.append(Constants.NEWLINE);
						found = true;
						break;
					}
				}
			}

			if (!found)
			{
				buf.append(
					"The command \"" + command + "\" does not exist");
				buf.append(Constants.NEWLINE);
			}
		}
		else
		{
			buf.append(Constants.NEWLINE);
			buf.append("Basic commands" + NEWLINE);
			buf.append(Constants.NEWLINE);
			buf.append(
				"    help.................: " +
				"print this help message" + NEWLINE);
			buf.append("    help <command name>..: print help " +
				"about command" + NEWLINE);
			buf.append("    asserttrue <command>.: assert that " +
				"command does not fail" + NEWLINE);
			buf.append("    assertfalse <command>: assert that " +
				"command fails" + NEWLINE);
			buf.append(
				"    echo <text>..........: print text" +
				NEWLINE);
			buf.append("    #....................: ignore line " +
				"(comment)" + NEWLINE);
			buf.append("    exit.................: quit the tool" + NEWLINE);

			buf.append(Constants.NEWLINE);
			buf.append(
				"Note: To include spaces in a string, surround string " +
				"with \"\"" + NEWLINE);
			buf.append("Example: \"Hello World!\" will be treated as one " +
				"string, not two" + NEWLINE);
			buf.append(Constants.NEWLINE);

			// Headings get a blank line before and after them, and each keyword is indented by
			// four spaces.
			for (int i = 0; i < this.commands.size(); i++)
			{
				Object o = this.commands.elementAt(i);

				if (o instanceof Command)
				{
					Command cmd = (Command) o;
					buf.append("    " + cmd.getKeyword());
					buf.append(Constants.NEWLINE);
				}
				else if (o instanceof String)
				{
					buf.append(Constants.NEWLINE);
					buf.append((String) o);
					buf.append(Constants.NEWLINE);
					buf.append(Constants.NEWLINE);
				}
			}
		}

		return buf.toString();
	}

	public void run()
	{
		try
		{
			// Write header
			writeLine(HEADER + NEWLINE);

			// Install security service.
			SecurityInstaller.installSecurity(this.config);

			// Run start commands if any
			if (this.startCommands != null)
			{
				// Each start command has its own try, so a failing one prints its stack trace and
				// the next still runs; -silent hides results but not these traces.
				for (int i = 0; i < this.startCommands.length; i++)
				{
					try
					{
						String result =
							processCommand(this.startCommands[i]).
							toString();

						if (result != null && result.length() > 0)
						{
							writeLine(result);
							writeLine(Constants.NEWLINE);
						}
					}
					catch (Exception e)
					{
						e.printStackTrace();
						writeLine(Constants.NEWLINE);
					}
				}
			}

			// Run commands from console unless no prompt
			if (!this.noprompt)
			{
				// Command loop.
				while (!this.done)
				{
					try
					{
						// This is either a login command built from the prompted name and
						// password, or the raw line the user typed.
						String cmd = loginAndReadLine();
						String result = processCommand(cmd).toString();

						if (result != null && result.length() > 0)
						{
							writeLine(result);
							writeLine(NEWLINE);
						}
					}
					catch (SecurityAdminException e)
					{
						writeLine(e.getMessage());
						writeLine(NEWLINE);

						if (e.getCmd() != null)
						{
							String result =
								processCommand(e.getCmd()).toString();

							if (result != null &&
								result.length() > 0)
							{
								writeLine(result);
								writeLine(NEWLINE);
							}
						}
					}
					catch (Exception e)
					{
						// Write the exception message / command syntax
						writeLine(e.getMessage());
						writeLine(NEWLINE);
					}
				}
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			// Runs whether the session ended normally or with an exception.
			SecurityInstaller.uninstallSecurity();
		}

		// Written after uninstalling, so the count is reported even when the session failed.
		writeLine(
			"Executed " + this.commandCounter +
			" commands during this session.");
	}

	/**
	 * If the current subject is anonymous, prompts for a name and reads the password through
	 * CUtility.getInputBytes, then returns a login command for processCommand. The password is
	 * quoted so tokenize keeps spaces in it; name admin and password "a b" give: login -username
	 * admin -password "a b". An empty name or password returns exit, and any exception returns the
	 * empty string, which processCommand ignores.
	 */
	private String loginAndReadLine()
	{
		try
		{
			Subject subject = LoginService.getCurrentSubject();

			if (AnonymousSubject.isAnonymous(subject))
			{
				// Not logged in, lets do it now.
				writeLine("Login name>");
				String name = readLine();
				writeLine("Password>");

				String passwd = new String(CUtility.getInputBytes());
				writeLine(NEWLINE);

				if (name == null || passwd == null ||
					name.length() == 0 ||
					passwd.length() == 0)
				{
					// Invalid input?
					// Make it easy and assume you want to quit.
					return EXIT;
				}

				return "login -username " + name +
						" -password \"" + passwd + "\"";
			}
			else
			{
				// Already logged in
				writeLine(PROMPT);
				return readLine();
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return "";
	}

	/**
	 * Reads bytes up to '\n' or end of stream; end of stream sets done, so the loop in run stops
	 * after this line is processed. Each byte is cast straight to a char, and trim also strips a
	 * trailing '\r'. Returns the empty string after printing the message if reading throws.
	 */
	private String readLine()
	{
		try
		{
			int c = 0;
			int read = 0;
			while (c != '\n')
			{
				c = this.in.read();

				if (c == -1)
				{
					this.done = true;
					break;
				}

				if (c != '\n')
				{
					this.tempBuffer[read++] = c;
				}
			}

			StringBuffer buf = new StringBuffer("");
			for (int i = 0; i < read; i++)
			{
				buf.append((char) this.tempBuffer[i]);
			}

			return buf.toString().trim();
		}
		catch (Exception e)
		{
			System.out.println(e.getMessage());
		}
		return "";
	}

	private void writeLine(String line)
	{
		writeLine(line, 0);
	}

	/**
	 * A null or empty line writes nothing, not even the indent. Each char goes through
	 * OutputStream.write(int), which keeps only its low 8 bits, and the flush makes prompts appear
	 * before the next blocking read.
	 */
	private void writeLine(String line, int indent)
	{
		// Print if not silent mode
		if (!this.silent)
		{
			try
			{
				if (line != null && line.length() != 0)
				{
					for (int i = 0; i < indent; i++)
					{
						this.out.write(' ');
					}

					for (int i = 0; i < line.length(); i++)
					{
						this.out.write(line.charAt(i));
					}

					this.out.flush();
				}
			}
			catch (Exception e)
			{
				System.out.println(e.getMessage());
			}
		}
	}

	/**
	 * Process a command and return the result as a string
	 * or object.
	 *
	 * @param cmd The command string
	 * @return Object The result object
	 * @exception SecurityAdminException
	 * @exception Exception
	 */
	private Object processCommand(String cmd)
		throws SecurityAdminException, Exception
	{
		if (cmd != null)
		{
			cmd = cmd.trim();
		}

		// Blank lines and lines starting with # yield an empty result, which run does not print.
		if (cmd == null || cmd.length() == 0 ||
			cmd.startsWith(COMMENT))
		{
			// Ignore empty lines and comments.
			return "";
		}

		// A prefix match: "echo  Hello" returns "Hello".
		if (cmd.startsWith(ECHO))
			return cmd.substring(ECHO.length()).trim();

		// Unlike the other built-ins, exit must match the whole trimmed line.
		if (cmd.equals(EXIT))
		{
			this.done = true;
			return "Bye!";
		}

		// Runs the rest of the line as a command through this same method; success gives no output
		// and any exception becomes the failure report. These checks come before help, so
		// "asserttrue help" works.
		if (cmd.startsWith(ASSERT_TRUE))
		{
			String cmdToAssert =
				cmd.substring(ASSERT_TRUE.length()).trim();
			try
			{
				processCommand(cmdToAssert);
				return "";
			}
			catch (Exception e)
			{
				return "**** Assert true failed ****" + Constants.NEWLINE +
					"Command: " + cmdToAssert + Constants.NEWLINE +
					"Exception: " + e.getMessage();
			}
		}

		// The inverse check: an exception gives no output, and normal completion gives the failure
		// report.
		if (cmd.startsWith(ASSERT_FALSE))
		{
			String cmdToAssert =
				cmd.substring(ASSERT_FALSE.length()).trim();
			try
			{
				processCommand(cmdToAssert);
				return "**** Assert false failed ****" + Constants.NEWLINE +
					"Command: " + cmdToAssert;
			}
			catch (Exception e)
			{
				return "";
			}
		}

		if (cmd.startsWith(HELP))
		{
			// Only the second token is used, so "help a b" shows help for a.
			String[] cmds = tokenize(cmd);
			if (cmds.length > 1)
			{
				return getHelpString(cmds[1]);
			}
			else
			{
				return getHelpString(null);
			}
		}

		this.commandCounter++;

		// Tokens keep their quoting boundaries: add -name "Hello World" x gives [add, -name, Hello
		// World, x].
		String[] cmds = tokenize(cmd);

		if (cmds.length > 0)
		{
			String keyWord = cmds[0];
			Command theCommand = null;

			if (this.commands != null)
			{
				// Find corresponding command
				for (int i = 0; i < this.commands.size(); i++)
				{
					Object o = this.commands.elementAt(i);

					if (o instanceof Command)
					{
						Command c = (Command) o;

						if (c.getKeyword().equals(keyWord))
						{
							theCommand = c;
							break;
						}
					}
				}
			}

			// Raised without a follow-up command, so only the message is printed.
			if (theCommand == null)
			{
				// No such command
				throw new SecurityAdminException(
					"Syntax error: not a valid keyword, type 'help'");
			}

			// Parse arguments
			Map args = new Hashtable();
			// Fills args with one typed value per given name, and throws if a required argument is
			// missing.
			parseArguments(cmds, args, theCommand);

			return theCommand.run(args);
		}
		else
		{
			// Reached when tokenize finds no tokens, for example for a line that is only a single
			// quote character.
			throw new SecurityAdminException(
				"Syntax error: empty command");
		}
	}

	/**
	 * Tokenizing strings.
	 * Example:     ~AnArgument~ ~"Another argument"~ Bla ~"Last one"~
	 */
	static String[] tokenize(String cmds)
	{
		// Splits on whitespace, with a double-quoted run forming one token that has its quotes
		// removed. A quote right after a word ends that word, so ab"cd" gives [ab, cd]. An empty
		// pair "" gives an empty token, and an unclosed quote takes the rest of the line, so a "b
		// c gives [a, b c].
		String cmd = cmds.trim();
		Vector v = new Vector();

		if (cmd != null)
		{
			int startMark = 0;
			boolean insideQuote = false;
			boolean fetching = false;

			for (int i = 0; i < cmd.length(); i++)
			{
				if (insideQuote)
				{
					if (cmd.charAt(i) == '"')
					{
						v.add(cmd.substring(startMark, i));
						insideQuote = false;
					}
					else if ((cmd.length() - 1) == i)
					{
						v.add(cmd.substring(startMark, i + 1));
						insideQuote = false;
					}
				}
				else if (cmd.charAt(i) == '"')
				{
					insideQuote = true;

					if (fetching)
					{
						v.add(cmd.substring(startMark, i));
						fetching = false;
					}

					startMark = i + 1;
				}
				else
				{
					if (Character.isWhitespace(cmd.charAt(i)))
					{
						if (fetching)
						{
							v.add(cmd.substring(startMark, i));
							fetching = false;
						}
					}
					else if (!fetching)
					{
						fetching = true;
						startMark = i;
					}

					// At the last character no later whitespace will end the token, so whatever is
					// being fetched is added here.
					if ((cmd.length() - 1) == i)
					{
						if (fetching || !Character.isWhitespace(cmd.charAt(i)))
						{
							v.add(cmd.substring(startMark, i + 1));
							fetching = false;
						}
					}
				}
			}
		}

		return (String[]) v.toArray(new String[0]);
	}

	/**
	 * Tokens after the keyword are grouped: each token starting with '-' begins a new name, and
	 * the following tokens are its values, converted through makeValue when the next name or the
	 * end is reached. For example, -members a b -group g gives members from [a, b] and group from
	 * [g]. Tokens before the first name are dropped, a repeated name overwrites the earlier one,
	 * and a value starting with '-' is always read as a name, even if quoted, since tokenize drops
	 * the quotes.
	 */
	private void parseArguments
	(String[] args, Map table, Command theCommand)
		throws Exception
	{
		if (args.length > 1)
		{
			String name = null;
			Vector values = new Vector();

			for (int i = 1; i < args.length; i++)
			{
				try
				{
					if (args[i].startsWith("-"))
					{
						if (name != null)
						{
							table.put(
								name,
								makeValue(
									(String[]) values.
									toArray(
									new String[0]),
									theCommand.
									getArgument(
									name)));
						}

						name = args[i].substring(1);
						values.clear();
					}
					else
					{
						values.add(args[i]);
					}
				}
				catch (Exception getArgExp)
				{
					// A conversion that fails inside the loop is printed and that argument is
					// dropped; the current dash token still starts the next name.
					getArgExp.printStackTrace();

					if (args[i].startsWith("-"))
					{
						name = args[i].substring(1);
						values.clear();
					}
				}
            }
            
			// The final argument is converted outside the try, so a failure here propagates to the
			// caller.
			if (name != null)
			{
				table.put(
					name, makeValue((String[]) values.
					toArray(
					new String[0]),
					theCommand.getArgument(name)));
			}
		}

		// Every non-optional Argument of the command must be present by name; otherwise the
		// exception carries "help <keyword>" for run to execute after printing the message.
		Iterator iter = theCommand.getArgumentNames().iterator();

		while (iter.hasNext())
		{
			String argName = (String) iter.next();
			Argument arg = theCommand.getArgument(argName);

			if (!arg.isOptional() && !table.keySet().contains(argName))
			{
				SecurityAdminException exception =
					new SecurityAdminException(
					"Syntax error: the non-optional argument \"" +
					argName + "\" is missing");
				exception.setCmd("help " + theCommand.getKeyword());
				throw exception;
			}
		}
	}

	/**
	 * Array types get every value; scalar types get only the first value, so extra values are
	 * ignored. A name given with no values passes null to the serializer.
	 */
	private Object makeValue(String[] values, Argument arg)
	{
		Class type = arg.getType();

		if (type.isArray())
		{
			return StringSerializer.fromString(values, type);
		}
		else
		{
			if (values.length > 0)
			{
				return StringSerializer.fromString(values[0], type);
			}
			else
			{
				return StringSerializer.fromString((String) null, type);
			}
		}
	}

	/**
	 * -port, -host, -domain and -commandfile consume the next argument, while -version and -help
	 * print text and exit at once. -commands marks where start commands begin, but scanning
	 * continues, so the arguments after it are still checked as options too.
	 */
	public static void main(String[] args)
	{
		int commandsIndex = -1;
		boolean silent = false;
		boolean noprompt = false;
		int port = -1;
		String host = null;
		String commandFile = null;
		String domain = null;

		if (args != null)
		{
			for (int i = 0; i < args.length; i++)
			{
				if (args[i].equalsIgnoreCase("-port"))
				{
					port = Integer.parseInt(args[i + 1]);
					i++;
				}

				if (args[i].equalsIgnoreCase("-host"))
				{
					host = args[i + 1];
					i++;
				}

				if (args[i].equalsIgnoreCase("-silent"))
				{
					silent = true;
				}

				if (args[i].equalsIgnoreCase("-noprompt"))
				{
					noprompt = true;
				}

				if (args[i].equalsIgnoreCase("-domain"))
				{
					domain = args[i + 1];
					i++;
				}

				if (args[i].equalsIgnoreCase("-commands"))
				{
					commandsIndex = i + 1;
				}

				if (args[i].equalsIgnoreCase("-commandfile") &&
					i < (args.length - 1))
				{
					commandFile = args[i + 1];
					i++;
				}

				if (args[i].equalsIgnoreCase("-version"))
				{
					System.out.println(HEADER);
					System.exit(0);
				}

				if (args[i].equalsIgnoreCase("-help") ||
					args[i].equals("?"))
				{
					System.out.println("Usage: securityadmin [OPTIONS]");
					System.out.println("");
					System.out.println("OPTIONS:");
					System.out.println("   -help | ?                 " +
						"Get some help");
					System.out.println("   -version                  " +
						"Print tool version");
					System.out.println("   -domain <domainname>      " +
						"The security domain to work with");
					System.out.println("   -host <hostname>          " +
						"Remote hostname of security module");
					System.out.println("   -port <port>              " +
						"Remote port of security module");
					System.out.println("   -silent                   " +
						"Do not print anything");
					System.out.println("   -noprompt                 " +
						"Do not display the prompt, just exit");
					System.out.println("   -commandfile <filename>   " +
						"File with commands to run");
					System.out.println("   -commands <c1> <c2> <cN>  " +
						"Commands to run");
					System.exit(0);
				}
			}
		}

		// Build up array of command strings
		Vector startCommandList = new Vector();

		// Each argument after -commands is one whole command, so a command with spaces must be
		// passed as a single shell argument.
		if (commandsIndex > 0)
		{
			for (int i = commandsIndex; i < args.length; i++)
			{
				startCommandList.add(args[i]);
			}
		}

		// If command file add the commands from
		// the file
		if (commandFile != null)
		{
			try
			{
				File file = new File(commandFile);
				BufferedReader reader = new BufferedReader(
					new InputStreamReader(
					new FileInputStream(file)));

				// Read all lines
				String command = null;
				do
				{
					command = reader.readLine();
					if (command != null)
					{
						startCommandList.add(command);
					}
				}
				while (command != null);

				reader.close();
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}

		// Silent output is honored only together with -noprompt, so an interactive session always
		// shows its prompts.
		if (!noprompt)
		{
			silent = false;
		}

		// The console reads from standard input and writes to standard output.
		SecurityAdminConsole console =
			new SecurityAdminConsole(
			domain, silent, noprompt, host, port,
			(String[]) startCommandList.
			toArray(
			new String[0]), System.in, System.out);

		// Run it and wait for it to finish
		console.run();
	}
}
