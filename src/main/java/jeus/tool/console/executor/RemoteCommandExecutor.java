package jeus.tool.console.executor;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.io.StringReader;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;

import jeus.management.JMXManager;
import jeus.management.JMXManagerException;
import jeus.server.Server;
import jeus.util.StringUtil;
import jeus.util.console.Command;
import jeus.util.console.JeusadminConsole;
import jeus.util.logging.JeusLogger;

/**
 * Runs the console commands that {@link ConsoleExecutor} receives: a command line of the JEUS
 * administration console (jeusadmin), run by its command classes against this server's own
 * MBeans. The properties are the console properties (such as "container.name") the command runs
 * with; what the command printed is the result.
 */
public class RemoteCommandExecutor {
	private ServerConsole console;

	/** jeusadmin's commands, printing into the buffer of the command that runs. */
	private static class ServerConsole extends JeusadminConsole {
		static {
			// the server's logger as it is (a console's own would take the server's handlers off)
			if (logger == null)
				logger = (JeusLogger) JeusLogger.getLogger("jeus");
		}

		ServerConsole(String serverName) throws JMXManagerException {
			super(serverName, JMXManager.getMbeanServer(), System.out);
			// a command that asks (down's confirmation) reads no answer in a server
			input = new BufferedReader(new StringReader(""));
		}

		String run(String[] command) {
			ByteArrayOutputStream text = new ByteArrayOutputStream();
			out = new PrintStream(text, true);
			processOneStepRequest(command);
			out.flush();
			return text.toString();
		}
	}

	public Object execute(String command, Properties p) throws JMXManagerException {
		return execute(StringUtil.getTokenizedStringArray(command), p);
	}

	public synchronized Object execute(String[] command, Properties p) throws JMXManagerException {
		if (console == null)
			console = new ServerConsole(Server.getInstance().getServerName());
		if (p != null) {
			for (Map.Entry<Object, Object> e : p.entrySet())
				Command.setProperty((String) e.getKey(), (String) e.getValue());
		}
		return console.run(command);
	}

	/** The command's messages are the server's (its catalogs), whatever the locale. */
	public Object execute(String command, Properties p, Locale locale) throws JMXManagerException {
		return execute(command, p);
	}

	public Object execute(String[] command, Properties p, Locale locale) throws JMXManagerException {
		return execute(command, p);
	}
}
