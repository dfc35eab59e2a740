/*
 * Implements setcon (alias sc), which lists the running engine containers of the current node with
 * 1-based indexes. Given indexes, it instead stores the chosen container names in the
 * container.name property. The node must appear in the manager's descriptor node list. The booted
 * container list is sorted before numbering, so the indexes printed without an argument match
 * those accepted with one.
 */
package jeus.util.console.command;

import java.io.PrintStream;
import java.util.Collections;
import java.util.List;
import java.util.StringTokenizer;
import java.util.Vector;

import jeus.management.j2ee.JEUSManagerMBean;
import jeus.server.service.ContainerManagerServiceMBean;
import jeus.util.console.OptionalArgument;

public class SelectContainerCommand extends JeusMBeanCommand {
    private OptionalArgument indexNum;

    public SelectContainerCommand() {
        super("setcon", "Select the engine container with index number. You can see the index of engine container by 'conlist' command. If the option is not set, it acts the same as 'conlist'");
        addAliasName("sc");
        indexNum = new OptionalArgument("index of engine container", "index which indicates the engine container in the node");
        registerArgument(indexNum);
    }

    public void run(PrintStream out) throws Throwable {
        boolean found = false;
        JEUSManagerMBean jeusManager = getJeusManagerMoMBean();
        String[] nodeNames = jeusManager.getNodesFromDescriptor();
        // Linear scan over the descriptor's node names; a node missing there skips all container
        // work and only prints that the node does not exist.
        for (int i = 0; i < nodeNames.length; i++) {
            if (nodeNames[i].equals(nodeName)) {
                found = true;
                break;
            }
        }

        if (found) {
            ContainerManagerServiceMBean manager = getContainerManagerService(nodeName);
            List<String> conList = manager.getBootedContainerList();
            if (conList.isEmpty()) {
                out.println("There is no running container in the node " + nodeName + ".");
                return;
            }

            // sort
            Collections.sort(conList);

            // select container
            if (indexNum.isSet()) {
                // The argument is a comma-separated list; StringTokenizer drops empty tokens, so
                // "1,,3" yields two indexes, while a token with spaces such as " 3" fails
                // parseInt.
                StringTokenizer tokenizer = new StringTokenizer(indexNum.getValue(), ",");
                Vector listOfIndexes = new Vector();
                while (tokenizer.hasMoreTokens()) {
                    listOfIndexes.add(tokenizer.nextToken());
                }

                int[] indexes = new int[listOfIndexes.size()];
                try {
                    for (int i = 0; i < listOfIndexes.size(); i++) {
                        indexes[i] = Integer.parseInt((String) listOfIndexes.get(i));

                        // Each index must lie in 1..size, so with three containers "0" or "4"
                        // prints the wrong-index message. Every index is checked before any name
                        // is printed, so one bad index leaves the property unchanged.
                        if (conList.size() < indexes[i] || indexes[i] < 1) {
                            out.println("Wrong index : execute conlist and confirm the index of engine container you want to select");
                            return;
                        }
                    }
                } catch (NumberFormatException e) {
                    out.println("Invalid argument : it shall be one integer or the list of integers.(ex. 1 or 3,5,7)");
                    return;
                }

                // Each name is followed by a semicolon, so indexes "2,3" over the sorted list [a,
                // b, c] store "b;c;"; a repeated index repeats its name.
                StringBuffer containerNames = new StringBuffer(32);
                for (int i = 0; i < indexes.length; i++) {
                    String containerName = conList.get(indexes[i] - 1);
                    containerNames.append(containerName).append(";");
                    out.println(containerName + " selected");
                }

                setProperty("container.name", containerNames.toString());
            } else {
                out.println("Engine container list of the node " + nodeName);
                for (int i = 1; i <= conList.size(); i++) {
                    String name = conList.get(i - 1);
                    out.println("\t[" + i + "] " + name);
                }
            }
        } else {
            out.println("The node " + nodeName + " does not exist.");
        }
    }
}
