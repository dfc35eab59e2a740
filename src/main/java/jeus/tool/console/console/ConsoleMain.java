package jeus.tool.console.console;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Properties;
import java.util.Set;

import javax.management.MBeanServerConnection;
import javax.management.MBeanServerInvocationHandler;
import javax.management.ObjectName;

import jeus.management.enterprise.agent.MBeanServerConnectionManager2;
import jeus.security.base.Subject;
import jeus.tool.console.executor.ConsoleExecutorMBean;
import jeus.util.HostInfo;
import jeus.util.StringUtil;
import jeus.util.console.JeusadminConsole;

/**
 * The console started by ConsoleBootstrapper. For a server of a domain, named by its address, it
 * logs in there and sends each command to the server's console executor, which runs it with the
 * commands of jeusadmin and answers with what they printed:
 * <pre>
 * &lt;host&gt;:&lt;port&gt; -U &lt;user&gt; -P &lt;password&gt; [command ...]
 * </pre>
 * A node's manager has no console executor: for a node it is the JEUS administration console
 * (jeusadmin) with the same arguments.
 */
public class ConsoleMain {
	private ConsoleMain() {
	}

	public static void main(String[] args) {
		if (args.length == 0 || args[0].indexOf(':') <= 0) {
			JeusadminConsole.main(args);
			return;
		}
		String user = null;
		String password = null;
		List<String> command = new ArrayList<String>();
		for (int i = 1; i < args.length; i++) {
			if (command.isEmpty() && args[i].equals("-U") && i + 1 < args.length)
				user = args[++i];
			else if (command.isEmpty() && args[i].equals("-P") && i + 1 < args.length)
				password = args[++i];
			else
				command.add(args[i]);
		}
		ConsoleExecutorMBean executor;
		try {
			MBeanServerConnection connection = MBeanServerConnectionManager2.getInstance().get(
					HostInfo.fromServerAddressToHostInfo(args[0]), Subject.makeSubject("SYSTEM_DOMAIN", user, password));
			Set<ObjectName> names = connection.queryNames(new ObjectName("JEUS:j2eeType=" + ConsoleExecutorMBean.J2EE_TYPE + ",*"), null);
			if (names.isEmpty()) {
				MBeanServerConnectionManager2.getInstance().closeAll();
				JeusadminConsole.main(args);
				return;
			}
			executor = MBeanServerInvocationHandler.newProxyInstance(connection, names.iterator().next(),
					ConsoleExecutorMBean.class, false);
		} catch (Exception e) {
			System.out.println("[ERROR] failed to log in to " + args[0] + " : " + e);
			System.exit(1);
			return;
		}
		Properties properties = new Properties();
		int result = 0;
		if (!command.isEmpty()) {
			result = run(executor, command.toArray(new String[command.size()]), properties);
		} else {
			BufferedReader input = new BufferedReader(new InputStreamReader(System.in));
			try {
				for (String line; ; ) {
					System.out.print(args[0] + ">");
					System.out.flush();
					if ((line = input.readLine()) == null)
						break;
					String[] words = StringUtil.getTokenizedStringArray(line);
					if (words.length > 0 && (words[0].equals("exit") || words[0].equals("quit")))
						break;
					if (words.length > 0)
						run(executor, words, properties);
				}
			} catch (java.io.IOException e) {
				result = 1;
			}
		}
		MBeanServerConnectionManager2.getInstance().closeAll();
		System.exit(result);
	}

	/** Sends the command line to the server and prints its answer; 1 if it could not run there. */
	private static int run(ConsoleExecutorMBean executor, String[] command, Properties properties) {
		try {
			System.out.print(executor.runCommand(command, properties, Locale.getDefault()));
			System.out.flush();
			return 0;
		} catch (Exception e) {
			Throwable cause = e instanceof java.lang.reflect.InvocationTargetException ? e.getCause() : e;
			System.out.println("[ERROR] " + Arrays.toString(command) + " failed : " + cause);
			return 1;
		}
	}
}
