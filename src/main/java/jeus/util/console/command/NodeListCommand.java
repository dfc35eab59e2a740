/*
 * Prints the alive-node lists reported by manager MBeans. Without -a it prints only the connected
 * node's list. With -a it walks breadth-first from the connected node through every node named in
 * an alive list, and prints each reachable node's list once.
 */
package jeus.util.console.command;

import java.io.PrintStream;
import java.util.ArrayList;

import javax.management.MBeanServerConnection;

import jeus.management.j2ee.JEUSManagerMBean;
import jeus.util.console.Option;

public class NodeListCommand extends JeusMBeanCommand {
	/**
	 * Flag option; when set, run() crawls the whole cluster instead of asking one node.
	 */
	private Option all = new Option("a", "perform nodelist commands to all node clustered", true);

	private String nodeName;

	public NodeListCommand(MBeanServerConnection utility, String nodeName) {
		super("nodelist", "list node that is clustered with the node admin connected", utility);
		registerArgument(all);
		this.nodeName = nodeName;
	}

	public void run(PrintStream out) throws Exception {
		if (all.isSet()) {
			ArrayList list = new ArrayList();
			ArrayList nextNodeList = new ArrayList();
			nextNodeList.add(nodeName);
			// nextNodeList works as a FIFO queue and list holds the visited nodes, so a node that
			// several others report is queried only once.
			while (nextNodeList.size() > 0) {
				String nodeName = (String) nextNodeList.remove(0);
				if (list.contains(nodeName)) {
					continue;
				}
				try {
					JEUSManagerMBean manager = getJeusManagerMoMBean(nodeName);
					String[] aliveNodeNames = manager.getAliveNodeNames();

					writeString(nodeName, aliveNodeNames, out);

					list.add(nodeName);
					for (int j = 0; j < aliveNodeNames.length; j++) {
						String aliveNodeName = aliveNodeNames[j];
						if (!list.contains(aliveNodeName)) {
							nextNodeList.add(aliveNodeName);
						}
					}
				} catch (Exception ex) {
					// ignore
				}
			}
		} else {
			JEUSManagerMBean manager = getJeusManagerMoMBean(nodeName);
			String[] aliveNodeNames = manager.getAliveNodeNames();
			writeString(aliveNodeNames, out);
		}
	}
}
