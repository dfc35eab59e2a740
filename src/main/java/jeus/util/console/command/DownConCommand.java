/*
 * Shuts down one engine container, every container of a named node, or every container of the
 * connected node, through a container manager service. The node whose manager is used is picked
 * first, then the shutdown call is made. The message is then worded by whether a container name
 * was typed.
 */
package jeus.util.console.command;

import java.io.PrintStream;

import javax.management.MBeanServerConnection;

import jeus.server.service.ContainerManagerServiceMBean;
import jeus.util.StringUtil;
import jeus.util.console.Argument;
import jeus.util.console.ArgumentedOption;
import jeus.util.console.DefinedValue;
import jeus.util.console.Example;
import jeus.util.console.ToggleArguments;

public class DownConCommand extends JeusMBeanCommand {
    private ArgumentedOption nodeOption;
    private Argument containerName;
    private String nodeName;
    private static final DefinedValue ALL =
            new DefinedValue("all", "down all engine container in the JEUS Manager");

    public DownConCommand(MBeanServerConnection utility, String nodeName) {
        super("downcon", "down engine container", utility);
        this.nodeName = nodeName;
        this.nodeOption = new ArgumentedOption("node", "node_name", "down all engine container in the JEUS Manager");
        this.containerName = new Argument("container_name", "engine container name to down");
        this.containerName.setDefinedValues(new DefinedValue[] {ALL}, false);
        // The -node option and the container argument are registered together as one
        // ToggleArguments entry.
        registerArgument(new ToggleArguments(new Argument[] {this.nodeOption, this.containerName}));
        registerExample(new Example("downcon martin_container1", "down martin_container1"));
        registerExample(new Example("downcon -node martin", "down all containers in the martin node"));
    }

    public void run(PrintStream out) throws Exception {
        // Typing the defined value all for the container argument sets isAll, which sends the
        // shutdown to downAllContainers.
        final boolean isAll = this.containerName.isDefinedValue(ALL);
        final String node;
        // Node choice, for example: "-node martin" uses martin; "all" uses the connected node;
        // "martin_container1" takes its node from the container name through StringUtil.
        if (this.nodeOption.isSet()) {
            node = this.nodeOption.getValue();
        } else if(isAll){
            node = this.nodeName;
        } else {
            node = StringUtil.getNodeNameFromContainerName(this.containerName.getValue());
        }

        final ContainerManagerServiceMBean containerManager = getContainerManagerService(node);
        boolean result;
        if (isAll) {
            result = containerManager.downAllContainers();
        } else {
            // With -node the container is passed as null in the call for that node; otherwise the
            // typed name goes through.
            final String container = this.nodeOption.isSet() ? null : this.containerName.getValue();
            result = containerManager.downContainer(node, container);
        }

        if (result) {
            // For the all value the container name is set, so the message reads "all container
            // down ...", not the per-node wording.
            if(this.containerName.isSet()) {
                out.println(this.containerName.getValue() + " container down successful");
            } else {
                out.println("all containers in the node " + node + " are down successful");
            }
        } else {
            if(this.containerName.isSet()) {
                out.println(this.containerName.getValue() + " container down failed");
            } else {
                out.println("all containers in the node " + node + " are down failed");
            }
        }
    }
}
