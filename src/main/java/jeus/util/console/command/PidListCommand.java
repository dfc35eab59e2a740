/*
 * Prints the process ids that a node's container manager reports, one line per node or container
 * entry. With -a it asks the connected node's manager for all alive nodes and prints each node's
 * map under a heading. Otherwise it prints only the connected node's map.
 */
package jeus.util.console.command;

import java.io.IOException;
import java.io.PrintStream;
import java.util.Iterator;
import java.util.Map;

import javax.management.MBeanServerConnection;

import jeus.management.j2ee.JEUSManagerMBean;
import jeus.server.service.ContainerManagerServiceMBean;
import jeus.util.console.Option;

public class PidListCommand extends JeusMBeanCommand {
	// member variables
	private String nodeName;

	private Option all;

	// constructor
	public PidListCommand(MBeanServerConnection utility, String nodeName) {
		super("pidlist", "print pids of JEUS processes", utility);

		this.nodeName = nodeName;

		// Flag option; when set, run() covers every alive node rather than just the connected one.
		all = new Option("a", "all processes including JEUS Manager and Engine Containers", true);
		registerArgument(all);
	}

	// print pids
	public void run(PrintStream out) throws Exception {
		if (all.isSet()) {
			JEUSManagerMBean manager = getJeusManagerMoMBean(nodeName);
			String[] aliveNodeNames = manager.getAliveNodeNames();
			for (int i = 0; i < aliveNodeNames.length; i++) {
				// This local name shadows the field, so each iteration looks up the alive node
				// rather than the connected one.
				String nodeName = aliveNodeNames[i];
				out.println("for the node " + nodeName);
				printNodePIDList(nodeName, out);
			}
		} else {
			printNodePIDList(nodeName, out);
		}
	}

	/**
	 * Iterates the PID map returned by this node's ContainerManagerServiceMBean, casting each key
	 * to String and each value to Integer, and prints them in the map's iteration order.
	 */
	private void printNodePIDList(String nodeName, PrintStream out) throws IOException {
		ContainerManagerServiceMBean containerManager = getContainerManagerService(nodeName);
		Map pidMap = containerManager.getPIDMap();
		Iterator iterator = pidMap.entrySet().iterator();
		while (iterator.hasNext()) {
			Map.Entry entrySet = (Map.Entry) iterator.next();
			String containerName = (String) entrySet.getKey();
			Integer pid = (Integer) entrySet.getValue();
			out.println("node or container : " + containerName + ", pid : " + pid);
		}
	}
}
