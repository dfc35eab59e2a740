/*
 * Console command loglevel: reads or sets the level of a logger, and optionally its handlers,
 * through the JeusLogServiceMBean of a node or a container. run first picks the target log
 * service, then decides from how many optional values were given whether a level and a handler are
 * meant. With no level it reports the logger, its handlers and each parent reached while parent
 * handlers are used. With only a level it sets the logger, then walks the same chain and reports
 * or, with -set-handler, lowers handlers that would drop messages; with a handler it sets just
 * that handler.
 */
package jeus.util.console.command;

import java.io.PrintStream;
import java.util.logging.Level;

import javax.management.MBeanServerConnection;
import javax.management.ObjectName;

import jeus.management.JMXUtility;
import jeus.server.service.JeusLogServiceMBean;
import jeus.util.StringUtil;
import jeus.util.console.Argument;
import jeus.util.console.ArgumentedOption;
import jeus.util.console.Option;
import jeus.util.console.OptionalArgument;
import jeus.util.console.ToggleArguments;
import jeus.util.logging.JeusLevel;

public class LogLevelCommand extends JeusMBeanCommand {

	private String nodeName;

	private ArgumentedOption containerArg;
	private ArgumentedOption nodeArg;
	private Option setHandler;
	private Option force;
	private Argument loggerArg;
	private OptionalArgument handlerArg;
	private OptionalArgument levelArg;
	/**
	 * Classes loaded by name on first use; consoleHandlerClass serves only for its name, which is
	 * compared with the handler class names the log service reports.
	 */
	static Class jeusLogServiceMBeanClass;
	static Class consoleHandlerClass;

	public LogLevelCommand(MBeanServerConnection utility, String nodeName) {
		super("loglevel", "set logging level", utility);
		this.nodeName = nodeName;

		containerArg = new ArgumentedOption("con", "container_name", "the container to set logging level");
		nodeArg = new ArgumentedOption("node", "node_name", "the JEUS Manager to set logging level");
		registerArgument(new ToggleArguments(new Argument[] { containerArg, nodeArg }));
		setHandler = new Option("set-handler", "set handler level along with logger", true);
		registerArgument(setHandler);
		force = new Option("f", "force to set logging level", true);
		registerArgument(force);
		loggerArg = new Argument("name", "the logger name to set level");
		registerArgument(loggerArg);
		// The handler and level arguments are both optional; run decides which was meant by how
		// many were given.
		handlerArg = new OptionalArgument("handler_name", "the handler name to set level",
				"set handler level automatically");
		registerArgument(handlerArg);
		levelArg = new OptionalArgument("level", "the level to set");
		registerArgument(levelArg);
	}

	public void run(PrintStream out) throws Exception {
		String container = null;
		String node;
		// -node is checked first. With -con the node comes from the container name and container
		// stays set; otherwise container is null and the node's own log service is queried.
		if (nodeArg.isSet()) {
			node = nodeArg.getValue();

		} else if (containerArg.isSet()) {
			container = containerArg.getValue();
			node = StringUtil.getNodeNameFromContainerName(container);
		} else {
			node = nodeName;
		}

		boolean forced = force.isSet();
		String loggerName = loggerArg.getValue();

		String handler = null;
		String level = null;
		// One trailing value is the level; two are handler then level. For example, "loglevel jeus
		// FINE" sets the logger only, while "loglevel jeus h1 FINE" sets handler h1. With neither,
		// level stays null and the command only reports.
		if (handlerArg.isSet()) {
			if (levelArg.isSet()) {
				handler = handlerArg.getValue();
				level = levelArg.getValue();
			} else {
				level = handlerArg.getValue();
			}
		}

		ObjectName logServiceName = JMXUtility.queryLogService(utility, node, container);

		JeusLogServiceMBean logService = (JeusLogServiceMBean) JMXUtility.getProxy(utility, logServiceName,
				jeusLogServiceMBeanClass == null ? (jeusLogServiceMBeanClass = classForName("jeus.server.service.JeusLogServiceMBean")) : jeusLogServiceMBeanClass,
				false);
		// True when the service's J2EEServer key property is the string "null"; it is also set
		// later once the walk moves to the service queried with no container.
		boolean isNodeJeusLogger = logServiceName.getKeyProperty("J2EEServer").equals("null");
		if (level == null) {
			level = logService.getLogLevel(loggerName);
			out.println("logger name : " + loggerName + "\tlevel : " + level);

			// Walks up from the named logger, printing each logger's handlers; the loop ends when
			// useParentHandler is false or getParentLogger returns null.
			while (loggerName != null) {
				String[] handlerNames = logService.getHandlerList(loggerName);
				boolean isConsoleHandlerIncluded = false;
				for (int i = 0; i < handlerNames.length; i++) {
					String handlerName = handlerNames[i];
					String handlerLevel = logService.getHandlerLevel(loggerName, handlerName);
					String handlerType = logService.getHandlerClassName(loggerName, handlerName);
					if (handlerType.equals(consoleHandlerClass == null ? (consoleHandlerClass = classForName("jeus.util.logging.ConsoleHandler")).getName() : consoleHandlerClass.getName())) {
						isConsoleHandlerIncluded = true;
					}
					out.println("\thandler name : " + handlerName + "\tclass : " + handlerType + "\tlevel : "
							+ handlerLevel);
				}
				boolean useParentHandler = logService.isUseParentHandler(loggerName);
				out.println("\tuseParentHandler : " + useParentHandler);
				// A container's "jeus" logger with a console handler leads to a second pass over
				// "jeus" in the node's log service, without moving to a parent; setting
				// isNodeJeusLogger keeps this switch from happening twice.
				if (!isNodeJeusLogger && loggerName.equals("jeus")
						&& isConsoleHandlerIncluded) {
					loggerName = "jeus";
					logService = (JeusLogServiceMBean) JMXUtility.getProxy(utility,
							JMXUtility.queryLogService(utility, node, null),
							jeusLogServiceMBeanClass == null ? (jeusLogServiceMBeanClass = classForName("jeus.server.service.JeusLogServiceMBean")) : jeusLogServiceMBeanClass, false);
					out.println("node jeus logger");
					isNodeJeusLogger = true;
					continue;
				}
				if (useParentHandler == false) {
					break;
				}
				loggerName = logService.getParentLogger(loggerName);

				if (loggerName == null) {
					out.println("no parent logger");
				} else {
					out.println("parent logger name : " + loggerName);
				}

			}
		} else {
			if (handler == null) {
				logService.setLogLevel(loggerName, level, forced);
				// The level is read back after setting, so the printout and the comparisons below
				// use the level the service now holds.
				level = logService.getLogLevel(loggerName);
				out.println("logger name : " + loggerName + "\tlevel : " + level);
				Level levelObject = JeusLevel.parse(level);

				while (loggerName != null) {
					String[] handlerNames = logService.getHandlerList(loggerName);
					boolean isConsoleHandlerIncluded = false;
					for (int i = 0; i < handlerNames.length; i++) {
						String handlerName = handlerNames[i];
						String handlerLevel = logService.getHandlerLevel(loggerName, handlerName);
						String handlerType = logService.getHandlerClassName(loggerName, handlerName);
						if (handlerType.equals(consoleHandlerClass == null ? (consoleHandlerClass = classForName("jeus.util.logging.ConsoleHandler")).getName() : consoleHandlerClass.getName())) {
							isConsoleHandlerIncluded = true;
						}
						// A handler with a higher level than the logger drops the finer messages.
						// With standard levels, a logger at FINE (500) and a handler at INFO (800)
						// gives 500 < 800, so with -set-handler the handler is set to FINE, and
						// otherwise only a warning is printed.
						if (levelObject.intValue() < JeusLevel.parse(handlerLevel).intValue()) {
							if (setHandler.isSet()) {
								logService.setHandlerLevel(loggerName, handlerName, levelObject.getName());
								out.println("\tThe level of handler " + handlerName + " is set from " + handlerLevel
										+ " to " + levelObject + " and it will publish all log messages of the logger");
							} else {
								out.println("\tThe level of handler " + handlerName + " is " + handlerLevel
										+ "  and it will NOT publish finer log messages");
							}
						} else {
							out.println("\tThe level of handler " + handlerName + " is " + handlerLevel
									+ " and it will publish all log messages of the logger");
						}
					}
					boolean useParentHandler = logService.isUseParentHandler(loggerName);
					out.println("\tuseParentHandler : " + useParentHandler);
					// Same switch to the node's "jeus" logger as in the reporting branch, so its
					// handlers are checked against the new level too.
					if (!isNodeJeusLogger && loggerName.equals("jeus")
							&& isConsoleHandlerIncluded) {
						loggerName = "jeus";
						logService = (JeusLogServiceMBean) JMXUtility.getProxy(utility,
								JMXUtility.queryLogService(utility, node, null),
								jeusLogServiceMBeanClass == null ? (jeusLogServiceMBeanClass = classForName("jeus.server.service.JeusLogServiceMBean")) : jeusLogServiceMBeanClass, false);
						out.println("node jeus logger");
						isNodeJeusLogger = true;
						continue;
					}
					if (useParentHandler == false) {
						break;
					}
					loggerName = logService.getParentLogger(loggerName);

					if (loggerName == null) {
						out.println("no parent logger");
					} else {
						out.println("parent logger name : " + loggerName);
					}

				}
			} else {
				// With a named handler only that handler changes; both levels are read from the
				// service, so the output shows the stored values.
				String oldHandlerLevel = logService.getHandlerLevel(loggerName, handler);
				logService.setHandlerLevel(loggerName, handler, level);
				String newHandlerLevel = logService.getHandlerLevel(loggerName, handler);
				out.println("\tThe level of handler " + handler + " is set from " +oldHandlerLevel+ " to " + newHandlerLevel + ".");
			}
		}
	}

	/**
	 * Same wrapping as the base class's helper: ClassNotFoundException becomes an unchecked
	 * NoClassDefFoundError carrying it as the cause.
	 */
	static Class classForName(String name) {
		try {
			return Class.forName(name);
		} catch (ClassNotFoundException e) {
			throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
		}
	}
}
