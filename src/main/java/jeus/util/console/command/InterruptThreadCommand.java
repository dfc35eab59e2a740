/*
 * Implements the interrupt-thread console command, which asks the servlet thread pools or the EJB
 * engine of one engine container to signal an interruption hint to a thread id. run validates the
 * id, resolves exactly one target container, and checks that the container holds a web or EJB
 * engine. After a warning and a y/n confirmation read from the injected reader (skipped with -f),
 * it tries each ThreadPool_WEBC pool first. It falls back to the EJB engine's RMI threads only
 * when no pool reported success.
 */
package jeus.util.console.command;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Vector;

import javax.management.ObjectName;

import jeus.ejb.management.EJBEngineInternalMBean;
import jeus.management.JMXUtility;
import jeus.management.j2ee.J2EEServerMBean;
import jeus.management.j2ee.servlet.ThreadPoolMoMBean;
import jeus.util.IllegalJeusSystemNameException;
import jeus.util.console.AbstractConsole;
import jeus.util.console.Argument;
import jeus.util.console.ArgumentedOption;
import jeus.util.console.Command;
import jeus.util.console.Option;
import jeus.util.message.JeusMessage_Console;

public class InterruptThreadCommand extends JeusMBeanCommand {
    /**
     * Optional -con value naming the target container; when given, it must be an engine container
     * of the current node and must be running.
     */
    private ArgumentedOption conOption;
    private Option forceOption;

    private Argument tidArgument;

    /**
     * Reader the confirmation answer is taken from; it is used only when -f is absent.
     */
    private BufferedReader input;

    public InterruptThreadCommand(BufferedReader in) {
        super("interrupt-thread", "[EXPERIMENTAL] signal the interruption hint to a servlet thread or EJB RMI thread.  NOTE: The status of target thread could be inconsistent.");
        input = in;
        conOption = new ArgumentedOption("con", "container_name", "container where servlet engine or EJB engine is located", "use container.name property if it has only a container name or if the node has only a container, apply to the container");
        forceOption = new Option("f", "try without prompt confirm", true);
        tidArgument = new Argument("tid", "the target thread id");

        registerArgument(conOption);
        registerArgument(forceOption);
        registerArgument(tidArgument);
    }

    public void run(PrintStream out) throws Exception {
        long tid = 0;
        String containerName = null;

        // check the thread id
        try {
            // Long.valueOf rejects anything that is not a plain decimal long, such as "12a" or
            // "0x1F", and the catch turns that into a usage message.
            tid = Long.valueOf(tidArgument.getValue());
        } catch (NumberFormatException nfe) {
            out.println("The tid should be a decimal number. please see help");
            return;
        }

        // Zero and negative ids parse fine but are rejected here, so only ids of 1 or more reach
        // the MBeans.
        if (tid < 1) {
            out.println("The tid should be a positive decimal number. please see help");
            return;
        }

        // The container is resolved in three tiers, in order: an explicit -con value validated
        // against the node, then the container.name property, then the node's own container list.
        // A failure at any tier prints a message and returns before any MBean is touched.
        if (conOption.isSet()) {
            containerName = conOption.getValue();
            if (!isContainerInNode(containerName)) {
                out.println("[" + containerName + "] is not the engine container in the node [" + nodeName + "]");
                return;
            }

            if (!isContainerRunning(containerName)) {
                out.println("The engine container [ " + containerName + "] is not running");
                return;
            }
        } else {
            // fall back to the container.name property, which may hold only one container
            String[] containerNames = Command.getListProperty("container.name");
            // A property holding two names is refused rather than picking one; a missing or empty
            // property leaves containerName null for the next step.
            if (containerNames != null && containerNames.length > 0) {
                if (containerNames.length > 1) {
                    out.println("container.name property should have only an engine container name");
                    return;
                }
                containerName = containerNames[0];
            }
        }

        // check whether there is more than one containers in the node.
        if (containerName == null) {
            // Reached only when neither -con nor the property named a container; with several
            // containers in the node the user must choose one.
            Vector containers = JMXUtility.getContainerNames(utility, nodeName);
            if (containers.isEmpty()) {
                out.println("There is no running engine container");
                return;
            }
            String[] containerNames = (String[]) containers.toArray(new String[containers.size()]);
            if (containerNames.length > 1) {
                out.println("need to specify the engine container name");
                return;
            }
            containerName = containerNames[0];
        }

        // check the engine type
        boolean doesWebEngineExist = false;
        boolean doesEJBEngineExist = false;
        J2EEServerMBean j2EEServerMBean = getJ2EEServerMBean(containerName);
        ObjectName[] engineObjectNames = j2EEServerMBean.getEngines();
        if (engineObjectNames == null || engineObjectNames.length < 1) {
            out.println("There is no engine in the engine container [" + containerName + "]");
            return;
        } else {
            // Both flags can become true when the container runs both a web and an EJB engine;
            // other engine types are ignored.
            for (int i = 0; i < engineObjectNames.length; i++) {
                String jeusType = JMXUtility.getJeusType(engineObjectNames[i]);
                if ("WebEngine".equals(jeusType))
                    doesWebEngineExist = true;
                else if ("EJBEngine".equals(jeusType))
                    doesEJBEngineExist = true;
            }
            if (!(doesWebEngineExist || doesEJBEngineExist)) {
                out.println("There is no web and EJB engine in the engine container [" + containerName + "]");
                return;
            }
        }

        out.println("WARNING: This function is EXPERIMENTAL yet. The target thread may throw " +
                "an exception depending on conditions, and this might cause unconsidered complications " +
                "if it's not handled well.");

        // With -f the answer is forced to "y"; otherwise anything but a case-insensitive y,
        // including no answer, ends the command silently.
        String[] answer = new String[1];
        if (!forceOption.isSet()) {
            answer = AbstractConsole.getCommandStrings(input, "Do you really want to signal the interruption hint to the thread [tid=" + tid + "] in the engine container [" + containerName + "]? (y : n):");
        } else {
            answer[0] = "y";
        }
        if (answer == null || answer.length == 0 || !answer[0].equalsIgnoreCase("y")) {
            return;
        }

        boolean isInterrupted = false;

        if (doesWebEngineExist) {
            ArrayList<ThreadPoolMoMBean> mbeans = new ArrayList<ThreadPoolMoMBean>();
            // Every ThreadPool_WEBC MBean in the container is proxied before any call, so a
            // container with several servlet pools is searched pool by pool.
            ObjectName[] names = JMXUtility.queryMBean(utility, containerName, null, "ThreadPool_WEBC", null, null, null);
            if (names != null && names.length > 0) {
                for (int i = 0; i < names.length; i++) {
                    ThreadPoolMoMBean mbean = JMXUtility.getProxy(utility, names[i], ThreadPoolMoMBean.class, false);
                    mbeans.add(mbean);
                }
            }

            // A pool returning true has accepted the id, and the break stops calls to any further
            // pools.
            for (ThreadPoolMoMBean mbean : mbeans) {
                if (mbean.interruptThread(tid)) {
                    isInterrupted = true;
                    break;
                }
            }
        }

        // The EJB engine is tried only after a miss on the web side.
        if (!isInterrupted && doesEJBEngineExist) {
            EJBEngineInternalMBean ejbMBean = null;
            // A communication failure is printed and logged with its cause at the Console_60
            // level; a bad system name prints the exception message. Both end the command.
            try {
                ejbMBean = getEJBEngineInternalMBean(containerName);
            } catch (IOException ioe) {
                out.println("failed to communicate with the MBean Server of the engine container [" + containerName + "]");
                if (logger.isLoggable(JeusMessage_Console.Console_60_LEVEL)) {
                    logger.log(JeusMessage_Console.Console_60_LEVEL, JeusMessage_Console.Console_60, containerName, ioe);
                }
                return;
            } catch (IllegalJeusSystemNameException ne) {
                out.println(ne.getMessage());
                return;
            }

            if (!isInterrupted) {
                isInterrupted = ejbMBean.interruptRMIThread(tid);
            }
        }

        // Both causes are named because a false result from every target cannot tell them apart.
        if (isInterrupted) {
            out.println("Signaled the interruption hint");
        } else {
            out.println("The target thread doesn't exist, or it is not a servlet or EJB RMI thread");
        }
    }
}
