/*
 * Prints engine name-value lists for one container, or for every container of the connected node.
 * With a container name, that container's J2EEServer bean is fetched and its engines printed.
 * Without one, the node's JEUS manager bean supplies the container object names. Each name is
 * turned into a proxy whose engines are printed between separator lines.
 */
package jeus.util.console.command;

import java.io.IOException;
import java.io.PrintStream;

import javax.management.MBeanServerConnection;
import javax.management.MalformedObjectNameException;
import javax.management.ObjectName;

import jeus.management.JMXUtility;
import jeus.management.j2ee.J2EEServerMBean;
import jeus.management.j2ee.JEUSManagerMBean;
import jeus.util.console.OptionalArgument;

/**
 * List engines of the j2ee server specified in the parameter. If no container name is given, engine lists of all
 * j2ee servers of the connected node are displayed.
 */
public class EngListCommand extends JeusMBeanCommand {
    private String nodeName;
    private OptionalArgument containerName =
            new OptionalArgument("container_name", "the container name which contains engines", 
            		"all engines in the JEUS Manager");

    public EngListCommand(MBeanServerConnection utility, String nodeName) {
        super("englist", "list engines in the JEUS Manager", utility);
        registerArgument(this.containerName);
        this.nodeName = nodeName;
    }

    public void run(PrintStream out) throws Exception {
        if (containerName.isSet()) {
            J2EEServerMBean server = getJ2EEServerMBean(containerName.getValue());
            printNameValues(out, server.getEngines());
        } else {
            printAllEngineList(this.nodeName, out);
        }
    }

    private void printAllEngineList(String nodeName, PrintStream out) throws IOException, MalformedObjectNameException {
        JEUSManagerMBean manager = getJeusManagerMoMBean(nodeName);
        // Each entry is an ObjectName string; a badly formed one makes new ObjectName throw
        // MalformedObjectNameException, which ends the listing.
        String[] serverNames = manager.getj2eeServers();
        for (int i = 0; i < serverNames.length; i++) {
            ObjectName serverObjectName = new ObjectName(serverNames[i]);
            // The proxy is built straight from the connection for each ObjectName, and the
            // container header shows that ObjectName's name key.
            J2EEServerMBean server = JMXUtility.getProxy(this.utility, serverObjectName, J2EEServerMBean.class, false);
            out.println("========================================");
            out.println("engines in the container " + serverObjectName.getKeyProperty("name"));
            printNameValues(out, server.getEngines());
            out.println("========================================");
        }
    }
}
