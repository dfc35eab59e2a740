/*
 * Shuts down every engine container of the node given as a required argument. That node only
 * selects which container manager service is fetched, since downAllContainers takes no node. The
 * boolean reply picks between the success and failure message.
 */
package jeus.util.console.command;

import java.io.PrintStream;

import javax.management.MBeanServerConnection;

import jeus.server.service.ContainerManagerServiceMBean;
import jeus.util.console.Argument;

public class DownEngGrCommand extends JeusMBeanCommand {
	private Argument nodeName = new Argument("node_name", "the node name to down all containers in the node");

	public DownEngGrCommand(MBeanServerConnection utility) {
		super("downenggr", "down all engine containers in the JEUS Manager", utility);
		registerArgument(this.nodeName);
	}

	public void run(PrintStream out) throws Exception {
		String node = this.nodeName.getValue();
		ContainerManagerServiceMBean containerManager = getContainerManagerService(node);

		boolean result = containerManager.downAllContainers();

		if (result) {
			out.println("all containers in the node " + node + " are down successful");
		}
		else {
			out.println("all containers in the node " + node + " are down failed");
		}
	}
}
