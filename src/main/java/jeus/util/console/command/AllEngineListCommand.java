/*
 * A console command that prints each engine container on a node, followed by the engines it runs,
 * framed by separator lines. The node is the optional node_name argument or the node the admin is
 * connected to.
 */
package jeus.util.console.command;

import java.io.PrintStream;
import java.util.Vector;

import javax.management.MBeanServerConnection;

import jeus.server.service.ContainerManagerServiceMBean;
import jeus.util.console.OptionalArgument;

public class AllEngineListCommand extends JeusMBeanCommand {
	private OptionalArgument nodeNameArg;
	private String nodeName;
	
	public AllEngineListCommand(String nodeName, MBeanServerConnection utility) {
		super("allenglist", "get a list of all working engines", utility);
		this.utility = utility;
		nodeNameArg = new OptionalArgument(
			"node_name",
			"node name in which engines run", 
			"the node admin connected");
		registerArgument(nodeNameArg);
		this.nodeName = nodeName;
	}


	public void run(PrintStream out) throws Exception {
		String node;
		// The node_name argument, when given, takes precedence over the node passed at
		// construction.
		if (nodeNameArg.isSet()) {
			node = nodeNameArg.getValue();
		} else {
			node = nodeName;
		}

		ContainerManagerServiceMBean manager = getContainerManagerService(node);
		Vector conlist = manager.getContainerList(node);

		// One getEngineList call is made per container, using the same manager proxy. An empty
		// container list prints nothing.
		for(int i = 0; i < conlist.size(); i++) {
			Vector englist = manager.getEngineList(node,(String)conlist.get(i));
			out.println("========================================");
			out.println("engines in the container "+conlist.get(i));
			for(int j = 0; j < englist.size(); j++) {
				out.println(englist.get(j));
			}
			out.println("========================================");
		}	
	}
}
