/*
 * Console command that prints the stack trace of one thread in an engine container, where the
 * thread is picked by a positive decimal id. run picks the container in this order: the -con
 * option, which must name a running container of this node; then a container.name property holding
 * a single name; then the only running container of the node. It then reads the container's engine
 * list from its J2EE server MBean. Each web thread pool MBean is asked for the trace, and the EJB
 * engine's RMI thread trace is tried only when no pool returns one. The result is printed with a
 * servlet or EJB RMI label, or a not-found message.
 */
package jeus.util.console.command;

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
import jeus.util.console.Argument;
import jeus.util.console.ArgumentedOption;
import jeus.util.console.Command;
import jeus.util.message.JeusMessage_Console;

/**
 * It is used to retrieve the thread stack trace of servlet and EJB thread
 */
public class ThreadStackTraceCommand extends JeusMBeanCommand {
	/**
	 * Optional container selector; when it is absent, run falls back to the container.name
	 * property and then to the node's only running container.
	 */
	private ArgumentedOption conOption = new ArgumentedOption("con",
			"container_name", "container where servlet engine or EJB engine is located",
			"use container.name property if it has only a container name or if the node has only a container, apply to the container");

	/**
	 * Required positional thread id; run parses it as a long and rejects any value below 1.
	 */
	private Argument stacktraceArgument = new Argument("tid",
			"the target thread id");

	/**
	 * It creates the strace command and registers its container option and thread id argument.
	 */
	public ThreadStackTraceCommand() {
		super("strace", "show the stack trace of a servlet or EJB RMI thread");
		registerArgument(conOption);
		registerArgument(stacktraceArgument);
	}

	/**
	 * Run method of command. It looks up the thread in the web engine thread pools through
	 * {@link ThreadPoolMoMBean ThreadPoolMoMBean} first and, if not found there, in the EJB RMI threads
	 * through {@link EJBEngineInternalMBean EJBEngineInternalMBean}, and prints the stack trace to the given stream.
	 */
	public void run(PrintStream out) throws Exception {
		// tid keeps 0 only until parsing. For example, "abc" prints the decimal message, while "0"
		// or "-5" parse but fail the positive check; both return before any MBean call.
		long tid = 0;
		String containerName = null;

		try {
			tid = Long.valueOf(stacktraceArgument.getValue()).longValue();
		} catch (NumberFormatException nfe) {
			out.println("The \"tid\" should be a decimal number. please see help");
			return;
		}
		if (tid < 1) {
			out.println("The \"tid\" should be a positive decimal number. please see help");
			return;
		}

		// An explicit name is checked for membership in the node first and for running state
		// second, so a foreign container is reported as such even when it is not running.
		if(conOption.isSet()) {
			containerName = conOption.getValue();

			if(!isContainerInNode(containerName)) {
				out.println("["+containerName+"] is not the engine container in the node ["+nodeName+"]");
				return;
			}
			if(!isContainerRunning(containerName)) {
				out.println("The engine container [ "+containerName+"] is not running");
				return;
			}
		} else {
			// The property may hold a list, and more than one name is refused as ambiguous. A
			// missing or empty list leaves containerName null, which triggers the auto-detection
			// below.
			String[] containerNames = Command.getListProperty("container.name");
			if(containerNames != null && containerNames.length > 0) {
				if(containerNames.length > 1) {
					out.println("container.name property should have only an engine container name");
					return;
				}
				containerName = containerNames[0];
			}
		}

		if(containerName == null) {
			// Auto-detection only succeeds with exactly one container: zero running containers and
			// two or more both end with a message.
			Vector containers = JMXUtility.getContainerNames(utility, nodeName);
			if(containers.isEmpty()) {
				out.println("There is no running engine container");
				return;
			}
			String[] containerNames = (String[]) containers.toArray(new String[containers.size()]);
			if(containerNames.length > 1) {
				out.println("need to specify the engine container name");
				return;
			}

			containerName = containerNames[0];
		}

		boolean doesWebEngineExist = false, doesEJBEngineExist = false;

		J2EEServerMBean j2EEServerMBean = getJ2EEServerMBean(containerName);

		// The engine types decide which lookups run; engines whose type is neither WebEngine nor
		// EJBEngine are ignored.
		ObjectName[] engineObjectNames = j2EEServerMBean.getEngines();

		if (engineObjectNames == null || engineObjectNames.length < 1) {
			out.println("There is no engine in the engine container ["
					+ containerName + "]");
			return;
		}

		for (int i = 0; i < engineObjectNames.length; i++) {
			String jeusType = JMXUtility.getJeusType(engineObjectNames[i]);

			if ("WebEngine".equals(jeusType)) {
				doesWebEngineExist = true;
			} else if ("EJBEngine".equals(jeusType)) {
				doesEJBEngineExist = true;
			}
		}

		if (!doesWebEngineExist && !doesEJBEngineExist) {
			out.println("There is no web and EJB engine in the engine container ["
					+ containerName + "]");
			return;
		}

		boolean doesGetStackTrace = false;
		String threadStackTrace = null;
		String threadType = null;

		if (doesWebEngineExist) {
			ArrayList<ThreadPoolMoMBean> mbeans = new ArrayList<ThreadPoolMoMBean>();

			// Collects a proxy for every ThreadPool_WEBC MBean in the container. A null or empty
			// query leaves the list empty, so the web lookup finds nothing and control falls
			// through to the EJB check.
			ObjectName[] names = JMXUtility.queryMBean(utility, containerName, null, "ThreadPool_WEBC", null, null, null);

			if (names != null && names.length > 0) {
				ThreadPoolMoMBean mbean;
				for (int i = 0; i < names.length; i++) {
					mbean = JMXUtility.getProxy(utility, names[i],
							ThreadPoolMoMBean.class, false);
					mbeans.add(mbean);
				}
			}

			for(ThreadPoolMoMBean mbean: mbeans) {
				// The first pool that returns a non-null trace wins, and the break skips the
				// remaining pools.
				threadStackTrace = mbean.getThreadStackTrace(tid);
				if (threadStackTrace != null) {
					doesGetStackTrace = true;
					threadType = "servlet";
					break;
				}
			}
		}

		// The RMI lookup runs only when no web pool knew the thread and the container has an EJB
		// engine.
		if (!doesGetStackTrace && doesEJBEngineExist) {
			EJBEngineInternalMBean ejbMBean = null;

			try {
				// A communication failure or an invalid name ends the command with a message; the
				// IOException is also logged when the console logger allows that level.
				ejbMBean = getEJBEngineInternalMBean(containerName);
			} catch (IOException ioe) {
				out.println("failed to communicate with the MBean Server of the engine container ["
						+ containerName + "]");
				if (logger.isLoggable(JeusMessage_Console.Console_60_LEVEL)) {
					logger.log(JeusMessage_Console.Console_60_LEVEL,
							JeusMessage_Console.Console_60, containerName, ioe);
				}
				return;
			} catch (IllegalJeusSystemNameException ne) {
				out.println(ne.getMessage());
				return;
			}

			if (!doesGetStackTrace) {
				threadStackTrace = ejbMBean.getRMIThreadStackTrace(tid);

				if (threadStackTrace != null) {
					doesGetStackTrace = true;
					threadType = "EJB RMI";
				}
			}
		}

		// The label and the id go on the same line as the start of the trace text.
		if (doesGetStackTrace) {
			out.print(threadType + " thread [tid=" + tid
					+ "] ");
			out.println(threadStackTrace);
		} else {
			out.println("The thread [tid=" + String.valueOf(tid)
					+ "] dose not exist in the engine container ["
					+ containerName + "]");
		}
	}
}
