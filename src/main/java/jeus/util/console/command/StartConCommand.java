/*
 * Starts one engine container, or all of them, through the node's container manager MBean. The
 * argument accepts the defined value "all", which starts every container in the connected node.
 * Any other value is taken as a container name, and the node that owns it is worked out from that
 * name. The boolean result is printed as success or failure.
 */
package jeus.util.console.command;

import java.io.PrintStream;

import javax.management.MBeanServerConnection;

import jeus.server.service.ContainerManagerServiceMBean;
import jeus.util.StringUtil;
import jeus.util.console.Argument;
import jeus.util.console.DefinedValue;

public class StartConCommand extends JeusMBeanCommand {
	private Argument container = new Argument("container_name", "the engine container name to start");

	private String nodeName;

	/**
	 * Defined value that run() recognises in place of a container name.
	 */
	private static final DefinedValue all = new DefinedValue("all", "start all engine containers in the node");

	public StartConCommand(MBeanServerConnection utility, String nodeName) {
		super("startcon", "start engine container", utility);

		// Registers "all" as the one defined value for the container argument.
		container.setDefinedValues(new DefinedValue[] { all }, false);
		registerArgument(container);

		this.nodeName = nodeName;
	}

	public void run(PrintStream out) throws Exception {
		ContainerManagerServiceMBean containerManager = getContainerManagerService(nodeName);
		boolean ret;

		String containerName;
		if (container.isDefinedValue(all)) {
			containerName = all.getDefinedValue();
			ret = containerManager.startAllContainer(nodeName);
		} else {
			containerName = container.getValue();
			// The owning node comes from the container name itself, shadowing the field, so the
			// target node can differ from the connected one.
			String nodeName = StringUtil.getNodeNameFromContainerName(containerName);
			ret = containerManager.startContainer(nodeName, containerName, null, null, false);
		}

		if (ret) {
			out.println(containerName + " container started successfully");
		} else {
			out.println(containerName + " container start failed");
		}
	}
}
