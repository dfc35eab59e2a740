/*
 * Shuts down one engine by name through the container manager service of the connected node. The
 * engine's own node is derived from the engine name and passed along, so the manager consulted and
 * the node named in the call can differ. The boolean reply picks the success or failure message.
 */
package jeus.util.console.command;

import java.io.PrintStream;

import javax.management.MBeanServerConnection;

import jeus.server.service.ContainerManagerServiceMBean;
import jeus.util.StringUtil;
import jeus.util.console.Argument;

public class DownEngCommand extends JeusMBeanCommand {
    private String nodeName;
    private Argument engNameArgument;

    public DownEngCommand(String nodeName, MBeanServerConnection utility) {
        super("downeng", "down Engine", utility);
        this.nodeName = nodeName;
        this.engNameArgument = new Argument("engine_name", "the engine name to down");
        registerArgument(this.engNameArgument);
    }

    public void run(PrintStream out) throws Exception {
        // The manager is looked up before the engine name is parsed, so a lookup failure ends the
        // command first.
        ContainerManagerServiceMBean containerManager = getContainerManagerService(this.nodeName);

        String node = StringUtil.getNodeNameFromEngineName(this.engNameArgument.getValue());
        if (containerManager.downEngine(node, this.engNameArgument.getValue())) {
            out.println(this.engNameArgument.getValue() + " engine down successful");
        } else {
            out.println(this.engNameArgument.getValue() + " engine down failed");
        }
    }
}
