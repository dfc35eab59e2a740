/*
 * Console command jndi: prints what is bound to a JNDI name. With -con it asks that container's
 * J2EE server, otherwise it asks the constructor's node through JNDIUtil; a NameNotFoundException
 * becomes a printed message rather than an error.
 */
package jeus.util.console.command;

import java.io.PrintStream;

import javax.management.MBeanServerConnection;
import javax.naming.NameNotFoundException;

import jeus.util.JNDIUtil;
import jeus.util.console.Argument;
import jeus.util.console.ArgumentedOption;

public class JndiCommand extends JeusMBeanCommand {

	private String nodeName;
	private ArgumentedOption container;
	private Argument name;

	public JndiCommand(MBeanServerConnection utility, String nodeName) {
		super("jndi", "get binded object information to jndi", utility);
		this.nodeName = nodeName;

		container = new ArgumentedOption("con", "container_name", "container to perform lookup");
		registerArgument(container);
		name = new Argument("bound name", "the name bound to jndi");
		registerArgument(name);
	}

	public void run(PrintStream out) throws Exception {
		String jndiName = name.getValue();

		try {
			String jndiInfo;
			// The container option wins; without it the lookup goes to the node passed to the
			// constructor.
			if (container.isSet()) {
				jndiInfo = getJ2EEServerMBean(container.getValue()).getJndiInfo(jndiName);
			} else {
				jndiInfo = JNDIUtil.getJndiInfo(jndiName, nodeName);
			}
			out.println(jndiInfo);
		} catch (NameNotFoundException ex) {
			out.println("The jndiName " + jndiName + " does not exist");
		}

	}
}
