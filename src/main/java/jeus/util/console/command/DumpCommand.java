/*
 * Asks a JEUS process to dump its thread stacks, in one of three ways picked by the toggled -a
 * option and container argument. With -a, each container of the connected node is dumped through
 * its J2EEServer bean. With a container argument, one target is dumped. With neither, the JEUS
 * manager of the connected node is dumped.
 */
package jeus.util.console.command;

import java.io.PrintStream;

import javax.management.MBeanServerConnection;

import jeus.management.j2ee.J2EEServerMBean;
import jeus.management.j2ee.JEUSManagerMBean;
import jeus.util.CUtility;
import jeus.util.console.Argument;
import jeus.util.console.Option;
import jeus.util.console.OptionalArgument;
import jeus.util.console.ToggleArguments;

public class DumpCommand extends JeusMBeanCommand {
	private String nodeName;
	private Option all;
	private Argument container;

	public DumpCommand(MBeanServerConnection utility, String nodeName) {
		super("dump", "dump thread stacks on JEUS process", utility);
		this.nodeName = nodeName;
		this.all = new Option("a", "dump all containers in the node", true);
		this.container = new OptionalArgument("container_name", "the container name to dump", "the JEUS Manager process");
		registerArgument(new ToggleArguments(new Argument[] { this.all, this.container }));
	}

	public void run(PrintStream out) throws Exception {
		if (this.all.isSet()) {
			J2EEServerMBean[] servers = getJ2EEServerMBeans(this.nodeName);
			for (int i = 0; i < servers.length; i++) {
				J2EEServerMBean server = servers[i];
				server.dumpThread();
			}
			out.println("dump all containers in the node " + this.nodeName + " successfully");
		} else if (this.container.isSet()) {
			String containerName = this.container.getValue();
			// A numeric argument is taken as a process id, so "1234" goes to
			// CUtility.dumpThreadStack(1234). Any other text fails parsing and is looked up as a
			// container bean instead, and its dump is reported as done for that container.
			try {
				int pid = Integer.parseInt(containerName);
				CUtility.dumpThreadStack(pid);
				out.println("dump the process " + pid + " successfully, see the terminal of the process");
			} catch (NumberFormatException ex) {
				J2EEServerMBean server = getJ2EEServerMBean(containerName);
				server.dumpThread();
				out.println("dump the container " + containerName + " successfully");
			}
		} else {
			JEUSManagerMBean manager = getJeusManagerMoMBean(this.nodeName);
			manager.dumpThread();
			out.println("dump the node " + this.nodeName + " successfully");
		}
	}
}
