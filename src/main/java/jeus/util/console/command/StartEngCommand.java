/*
 * Starts an engine by name through the connected node's container manager MBean. The node that
 * owns the engine is worked out from the engine name, and the boolean result is printed as success
 * or failure.
 */
package jeus.util.console.command;

import java.io.PrintStream;

import javax.management.MBeanServerConnection;

import jeus.server.service.ContainerManagerServiceMBean;
import jeus.util.StringUtil;
import jeus.util.console.Argument;

public class StartEngCommand extends JeusMBeanCommand {
	private String nodeName;

	private Argument engine;

	public StartEngCommand(MBeanServerConnection utility, String nodeName) {
		super("starteng", "start engine", utility);

		this.nodeName = nodeName;
		engine = new Argument("engine_name", "the engine name to start");
		registerArgument(engine);
	}

	public void run(PrintStream out) throws Exception {
		ContainerManagerServiceMBean containerManager = getContainerManagerService(nodeName);
		String engineName = engine.getValue();
		// The owning node is taken from the engine name, not from the connected node, and passed
		// with it to startEngine.
		String node = StringUtil.getNodeNameFromEngineName(engineName);
		if (containerManager.startEngine(node, engineName)) {
			out.println(engineName + " engine started successful");
		} else {
			out.println(engineName + " engine start failed");
		}
	}
}
