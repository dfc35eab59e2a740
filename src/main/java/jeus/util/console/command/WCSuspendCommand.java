/*
 * Implements the console's suspend command, which for each selected web engine suspends a whole
 * context group, one context in a group, or one servlet in a context, depending on which of the
 * three chained options are set. run first checks through a JMX query that the group exists. It
 * then picks the MBean that does the suspend: the engine MBean for a group, the group's proxy for
 * a context, or the context's web module proxy for a servlet.
 */
package jeus.util.console.command;

import java.io.PrintStream;
import java.util.HashMap;
import java.util.Iterator;

import javax.management.ObjectName;

import jeus.management.JMXUtility;
import jeus.management.j2ee.WebModuleMBean;
import jeus.management.j2ee.servlet.ContextGroupMoMBean;
import jeus.management.j2ee.servlet.WebEngineMoMBean;
import jeus.util.console.OptionalArgument;
import jeus.util.console.WebCommander;

public class WCSuspendCommand extends JeusMBeanCommand {
	private OptionalArgument contextGroup = new OptionalArgument("ContextGroup",
			"context group name");
	private OptionalArgument context = new OptionalArgument("Context",
			"context name");
	private OptionalArgument servlet = new OptionalArgument("Servlet",
			"servlet name");

	public WCSuspendCommand() {
		super("suspend", "temporarily suspending", WebCommander.getMEJBUtility());
		
		servlet.setPreArg(context);
		context.setPreArg(contextGroup);
		
		registerArgument(contextGroup);
		registerArgument(context);
		registerArgument(servlet);
	}

	public void run(PrintStream out) throws Exception {
		HashMap engineList = WebCommander.getSelectedEngineList();
		Iterator eit = engineList.keySet().iterator();
		while (eit.hasNext()) {
			String ctxgrpName = null;
			String ctxName = null;
			String servletName = null;
			
			// The options are the same for every engine, so each pass reads the same values; an
			// unset option leaves its name null.
			if(contextGroup.isSet())
				ctxgrpName = contextGroup.getValue();
			if(context.isSet())
				ctxName = context.getValue();
			if(servlet.isSet())
				servletName = servlet.getValue();
			String engineName = (String) eit.next();
			WebEngineMoMBean webMBean = (WebEngineMoMBean) engineList
					.get(engineName);

			ObjectName[] ctxgroups = JMXUtility.queryMBean(
					utility, engineName, "JeusService",
					"ContextGroup", ctxgrpName, null, null);
			// This failure and every one below end run with return, so engines later in the
			// iteration are not processed. With no group option the query runs with a null name,
			// and if it finds nothing the message shows null.
			if (ctxgroups == null || ctxgroups.length == 0) {
				out.println("ContextGroup not found : " + ctxgrpName);
				return;
			}

			if (contextGroup.isSet() && !context.isSet() && !servlet.isSet()) {
				if (webMBean.suspendContextGroup(ctxgrpName) == false) {
					out
							.println("suspend command failed : ContextGroup = "
									+ ctxgrpName);
					return;
				}
			} else if (contextGroup.isSet() && context.isSet() && !servlet.isSet()) {
				// Only the first group the query returned is used, and the context is suspended
				// through that group's own MBean.
				ContextGroupMoMBean mbean = JMXUtility
						.getProxy(utility, ctxgroups[0],
								ContextGroupMoMBean.class, false);

				if (mbean.suspendContext(ctxName) == false) {
					out.println("suspend command failed : ContextGroup = "
							+ ctxgrpName + ", Context = " + ctxName);
					return;
				}
				
			} else if (contextGroup.isSet() && context.isSet() && servlet.isSet()) {
				// The context is the one of that name in the given group; other groups may hold
				// one of the same name.
				ObjectName ctx = JMXUtility.getProxy(utility, ctxgroups[0],
						ContextGroupMoMBean.class, false).getContextByName(ctxName);
				if (ctx == null) {
					out.println("Context not found : " + ctxName);
					return;
				}

				WebModuleMBean mbean = JMXUtility.getProxy(
						utility, ctx, WebModuleMBean.class, false);
				if (mbean.suspendServlet(servletName) == false) {
					out.println("suspend command failed : ContextGroup = "
							+ ctxgrpName + ", Context = " + ctxName + ", Servlet = " + servletName);
					return;
				}
			} else {
				// Reached for every other option mix, such as a context without a group or a
				// servlet without a context, not only when the group is absent.
				out.println("suspend command failed : no ContextGroup given");
				return;
			}
			// Printed only after one of the branches above has suspended its target.
			out.println("suspend successful");
		}
	}

}
