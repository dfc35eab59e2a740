/*
 * Console command jndilist: prints the names bound under a JNDI context, asking a container's J2EE
 * server when -con is given and otherwise the constructor's node through JNDIUtil. A missing
 * context and other naming failures are reported as printed messages instead of propagating.
 */
package jeus.util.console.command;

import java.io.PrintStream;

import javax.management.MBeanServerConnection;
import javax.naming.NameNotFoundException;
import javax.naming.NamingException;

import jeus.util.JNDIUtil;
import jeus.util.console.Argument;
import jeus.util.console.ArgumentedOption;
import jeus.util.console.OptionalArgument;
import jeus.util.message.JeusMessage_Console;

public class JndiListCommand extends JeusMBeanCommand {
	private String nodeName;
	private ArgumentedOption container;
	private Argument name;

	public JndiListCommand(MBeanServerConnection utility, String nodeName) {
		super("jndilist", "list binded name in the specified jndi context", utility);
		this.nodeName = nodeName;

		container = new ArgumentedOption("con", "container_name", "container to perform lookup");
		registerArgument(container);
		name = new OptionalArgument("context_name", "the jndi context name", "the root context");
		registerArgument(name);
	}

	public void run(PrintStream out) throws Exception {
		String jndiName;
		if (name.isSet()) {
			jndiName = name.getValue();
		} else {
			// With no context name, an empty name is sent in its place.
			jndiName = "";
		}

		try {
			String jndiInfo;
			if (container.isSet()) {
				jndiInfo = getJ2EEServerMBean(container.getValue()).getJndiListInfo(jndiName);
			} else {
				jndiInfo = JNDIUtil.getJndiListInfo(jndiName, nodeName);
			}
			out.println(jndiInfo);
		} catch (NameNotFoundException ex) {
			out.println("The jndiName " + jndiName + " does not exist");
		} catch (NamingException ne) {
			// A null message prints as a single space, so the text never reads "null"; the full
			// exception is logged only when Console_7_LEVEL is loggable.
			out.println("Internal Server Error: " + ((ne.getMessage() == null) ? " " : ne.getMessage() + ". ")
					+ "For more detail information, please turn on \"-verbose\" option.");
			if (logger.isLoggable(JeusMessage_Console.Console_7_LEVEL))
				logger.log(JeusMessage_Console.Console_7_LEVEL, JeusMessage_Console.Console_7, ne);
		}

	}
}
