/*
 * A console command, also reachable as grlist, that prints the node names the manager MBean of the
 * constructed node reads from its descriptor, including clustered nodes.
 */
package jeus.util.console.command;

import java.io.PrintStream;

import javax.management.MBeanServerConnection;

import jeus.management.j2ee.JEUSManagerMBean;

public class AllNodeListCommand extends JeusMBeanCommand {
	private String nodeName;

	public AllNodeListCommand(MBeanServerConnection utility, String nodeName) {
		super("allnodelist", "list all nodes including clustered nodes", utility);
		addAliasName("grlist");

		this.nodeName = nodeName;
	}

	public void run(PrintStream out) throws Exception {
		JEUSManagerMBean manager = this.getJeusManagerMoMBean(nodeName);
		String[] nodeNames = manager.getNodesFromDescriptor();
		writeString(nodeNames,out);
	}
}
