/*
 * Base class for console commands that control a node through a NodeControllerStub kept in the
 * protected stub field. A subclass first calls openConnection(out), which stores the stub or null
 * and reports which. It then calls down, exit, downAll or exitAll, and finally closeConnection.
 * The down and exit methods call the stub directly, so they need a successful openConnection
 * first. Each operation prints its outcome to the given stream and returns true only on success.
 */
package jeus.util.console.command;

import java.io.IOException;
import java.io.PrintStream;
import java.util.List;
import java.util.logging.Level;

import jeus.server.JeusServerException;
import jeus.server.NodeControllerStub;
import jeus.util.JeusRuntimeException;
import jeus.util.console.Command;

public abstract class NodeControllerCommand extends Command {
	/**
	 * Name shown in printed messages only; the connection itself uses realNodeName.
	 */
	protected String nodeName;

	/**
	 * Set by openConnection(out), null when the last connect attempt failed.
	 */
	protected NodeControllerStub stub;

	/**
	 * Name passed to NodeControllerStub.connectTo when opening the connection.
	 */
	protected String realNodeName;

	public NodeControllerCommand(String commandName, String simpleHelp, String nodeName, String realNodeName) {
		super(commandName, simpleHelp);
		this.nodeName = nodeName;
		this.realNodeName = realNodeName;
	}

	protected boolean openConnection(PrintStream out) {
		stub = openConnection(out, realNodeName);
		return stub != null;
	}

	/**
	 * Catches every Throwable, including Errors, and turns it into a printed message and a null
	 * return, so callers test the result instead of catching.
	 */
	public static NodeControllerStub openConnection(PrintStream out, String nodeName) {
		try {
			NodeControllerStub stub = new NodeControllerStub();
			stub.connectTo(nodeName);
			return stub;
		} catch (Throwable t) {
			out.println("Failed to connect [" + nodeName + "].");
		}
		return null;
	}

	/**
	 * Does nothing when no stub was opened, and swallows any disconnect failure; stub is left set
	 * afterwards.
	 */
	protected void closeConnection() {
		try {
			if (stub != null) {
				stub.disconnect();
			}
		} catch (Throwable exc) {
			// ignore
		}
	}

	protected boolean down(PrintStream out) {
		return down(out, false);
	}

	/**
	 * With isExit true the whole call goes to exit(out), so the plain down request is not sent.
	 */
	protected boolean down(PrintStream out, boolean isExit) {
		boolean result = false;
		if (isExit) {
			result = exit(out);
		} else {
			try {
				if (stub.down()) {
					out.println("The JEUS node [" + nodeName + "] is down.");
					result = true;
				} else {
					out.println("Failed to down the JEUS node [" + nodeName + "].");
				}
			} catch (JeusServerException e) {
				// The cause's type picks the message: a JeusRuntimeException shows its own text,
				// an IOException is reported as a communication failure, and anything else is also
				// logged at SEVERE.
				Throwable ex = e.getCause();

				if (ex instanceof JeusRuntimeException) {
					out.println("Failed to down the JEUS node [" + nodeName + "]." + " Because " + ex.getMessage());
				} else if (ex instanceof IOException) {
					out.println("Failed to down the JEUS node [" + nodeName + "]."
							+ " Because the communication with JEUS manager is failed.");
				} else {
					out.println("Failed to down the JEUS node [" + nodeName + "]." + "\n Unknown error : "
							+ ex.getMessage() + "\n For the detail information, please see the log message.");

					if (logger.isLoggable(Level.SEVERE)) {
						logger.log("Failed to down the JEUS node [" + nodeName + "].", ex);
					}
				}
			}
		}
		return result;
	}

	protected boolean exit(PrintStream out) {
		boolean result = false;
		try {
			if (stub.exit()) {
				out.println(nodeName + " jeusexit successful");
				result = true;
			} else {
				out.println(nodeName + " jeusexit failed");
			}
		} catch (JeusServerException e) {
			Throwable ex = e.getCause();

			if (ex instanceof JeusRuntimeException) {
				out.println("Failed to down and terminate the JEUS node [" + nodeName + "]." + " Because "
						+ ex.getMessage());
			} else if (ex instanceof IOException) {
				out.println("Failed to down and terminate the JEUS node [" + nodeName + "]."
						+ " Because the communication with JEUS manager is failed.");
			} else {
				out.println("Failed to down and terminate the JEUS node [" + nodeName + "]."
						+ "\n Unknown error : " + ex.getMessage()
						+ "\n For the detail information, please see the log message.");

				if (logger.isLoggable(Level.SEVERE)) {
					logger.log("Failed to down and terminate the JEUS node [" + nodeName + "].", ex);
				}
			}
		}
		return result;
	}

	protected boolean downAll(PrintStream out) {
		return downAll(out, false);
	}

	/**
	 * The cluster-wide version of down; with isExit true it goes to exitAll(out) instead.
	 */
	protected boolean downAll(PrintStream out, boolean isExit) {
		boolean result = false;
		if (isExit) {
			result = exitAll(out);
		} else {
			try {
				// Each returned name is printed as down; an empty list prints nothing yet still
				// yields true, and any JeusServerException gives one generic failure line.
				List names = stub.downall();
				for (int i = 0; i < names.size(); i++) {
					out.println("The JEUS node [" + names.get(i) + "] is down.");
				}
				result = true;
			} catch (JeusServerException e) {
				out.println("Failed to down the clustred JEUS node(s).");
			}
		}
		return result;
	}

	/**
	 * Succeeds as soon as exitall returns, printing one success line per returned node name.
	 */
	protected boolean exitAll(PrintStream out) {
		boolean result = false;
		try {
			List names = stub.exitall();
			for (int i = 0; i < names.size(); i++) {
				out.println(names.get(i) + " jeusexit successful");
			}
			result = true;
		} catch (JeusServerException e) {
			out.println("Failed to down and terminate the clustred JEUS node(s).");
		}
		return result;
	}
}
