/*
 * Implements the console's webtob command, which suspends (-s) or resumes (-r) a WebtoB listener,
 * given by its id, on each selected web engine. run takes the id from whichever option is set and
 * uses findContextGroupMoByWebtobListenerName to find the context group that owns a listener with
 * that id. It then calls the matching suspend or resume operation on that group's MBean and prints
 * success or failure.
 */
package jeus.util.console.command;

import java.io.PrintStream;
import java.util.HashMap;
import java.util.Iterator;

import javax.management.ObjectName;

import jeus.management.JMXUtility;
import jeus.management.j2ee.servlet.ContextGroupMoMBean;
import jeus.util.console.Argument;
import jeus.util.console.ArgumentedOption;
import jeus.util.console.ToggleArguments;
import jeus.util.console.WebCommander;

public class WCWebToBCommand extends JeusMBeanCommand {
	private ArgumentedOption suspend = new ArgumentedOption("s",
			"listener-id", "sustpend a webtob-listener");
	private ArgumentedOption resume = new ArgumentedOption("r",
			"listener-id", "resume a suspended webtob-listener");

	public WCWebToBCommand() {
		super("webtob", "resume/suspend a webtob-listener", WebCommander
				.getMEJBUtility());

		registerArgument(new ToggleArguments(new Argument[] { suspend, resume }));
	}

	public void run(PrintStream out) throws Exception {
		HashMap engineList = WebCommander.getSelectedEngineList();
		String targetWebtobName = null;

		// -s is checked first, so if both options carry values the command suspends.
		if (suspend.isSet()) {
			targetWebtobName = suspend.getValue();
		} else if (resume.isSet()) {
			targetWebtobName = resume.getValue();
		} else {
			out.println("webtob command requires -s or -r option.");
			return;
		}

		Iterator it = engineList.keySet().iterator();
		while (it.hasNext()) {
			String engineName = (String) it.next();
			ContextGroupMoMBean mbean = 
				findContextGroupMoByWebtobListenerName(engineName, 		
						targetWebtobName);
			// A missing listener on one engine ends run, so later engines are not tried; an
			// operation that returns false only prints a failure and the loop goes on to the next
			// engine.
			if (mbean == null) {
				out
						.println("webtob-listener not found. listener-id = "
								+ targetWebtobName);
				return;
			}

			if (suspend.isSet()) {
				if (mbean.suspendWebtobListener(targetWebtobName)) {
					out.println("Success to suspend [" + suspend.getValue()
							+ "] listener.");
				} else {
					out.println("Fail to suspend [" + suspend.getValue()
							+ "] listener.");
				}
			} else if (resume.isSet()) {
				if (mbean.resumeWebtobListener(targetWebtobName)) {
					out.println("Sussess to resume ["
							+ resume.getValue() + "] listener.");
				} else {
					out.println("Fail to resume [" + resume.getValue() + "] listener.");
				}
			}
		}
	}

	/**
	 * Finds the context group that owns the given webtob listener.
	 * 
	 * @param containerName
	 *            - container name
	 * @param targetWebtobName
	 *            - listener id
	 * @return ContextGroupMoMBean, or null if no context group has the listener
	 */
	private ContextGroupMoMBean findContextGroupMoByWebtobListenerName(
			String containerName, String targetWebtobName)
			throws Exception {

		ContextGroupMoMBean mbean = null;
		ObjectName[] ctxgroups;

		ctxgroups = JMXUtility.queryMBean(utility, containerName,
				"JeusService", "ContextGroup", null,
				null, null);

		if ((ctxgroups == null) || (ctxgroups.length == 0)) {
			return null;
		}
		// Groups are scanned in query order and the first that lists a matching listener is
		// returned. Each listener is given as an ObjectName string, which is parsed (throwing if
		// malformed), and only the value JMXUtility.getNameValue takes from it is compared with
		// the id.
		for (int i = 0; i < ctxgroups.length; i++) {
			mbean = JMXUtility.getProxy(utility,
					ctxgroups[i], ContextGroupMoMBean.class, false);
			String[] listenerNames = mbean.getWebListeners();
			// A group with no listeners is skipped rather than ending the search.
			if (listenerNames == null || listenerNames.length == 0) {
				continue;
			}
			for (int j = 0; j < listenerNames.length; j++) {
				ObjectName listenerObjectName = new ObjectName(listenerNames[j]);
				String listenerId = JMXUtility.getNameValue(listenerObjectName);
				if (targetWebtobName.equals(listenerId)) { 
					return mbean;
				}
			}
		}
		return null;
	}

}
