/*
 * Prints the engine container names known to a node's container manager service. The node defaults
 * to the name given at construction, and the optional node_name argument replaces it for one run.
 * The chosen name is used both to look up the service and to ask it for its list.
 */
package jeus.util.console.command;

import java.io.PrintStream;

import javax.management.MBeanServerConnection;

import jeus.server.service.ContainerManagerServiceMBean;
import jeus.util.console.OptionalArgument;

/**
 * list container name of the node using containermanager service
 */
public class ConListCommand extends JeusMBeanCommand {
    private String nodeName;
    private OptionalArgument nodeNameArg =
            new OptionalArgument("node_name", "the JEUS Manager node name", "the JEUS Manager admin connected");

    public ConListCommand(MBeanServerConnection utility, String nodeName) {
        super("conlist", "list engine containers in the JEUS Manager", utility);
        registerArgument(nodeNameArg);
        this.nodeName = nodeName;
    }

    public void run(PrintStream out) throws Exception {
        String nodeName =  nodeNameArg.isSet() ? nodeNameArg.getValue() : this.nodeName;
        out.println("container list of the node " + nodeName);
        ContainerManagerServiceMBean manager = getContainerManagerService(nodeName);
        printStringList("\t", manager.getContainerList(nodeName), out);
    }
}
