/*
 * Prints web container configuration for every engine currently selected in WebCommander, reading
 * a WebContainerDescriptor from each engine's management bean. The container descriptor and its
 * session cluster settings come first, then each context group's virtual hosts, contexts,
 * connections, logger settings, session cluster and response headers. The seven options pick which
 * sections appear; with none of them set, every section is printed. Descriptors write themselves
 * through printDescriptor to a PrintWriter over the caller's stream, while the logger section is
 * written to that stream directly.
 */
package jeus.util.console.command;

import java.io.PrintStream;
import java.io.PrintWriter;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

import jeus.management.j2ee.servlet.WebEngineMoMBean;
import jeus.servlet.deployment.descriptor.ConnectionDescriptor;
import jeus.servlet.deployment.descriptor.ContextDescriptor;
import jeus.servlet.deployment.descriptor.ContextGroupDescriptor;
import jeus.servlet.deployment.descriptor.ResponseHeaderDescriptor;
import jeus.servlet.deployment.descriptor.SessionClusterDescriptor;
import jeus.servlet.deployment.descriptor.VirtualHostDescriptor;
import jeus.servlet.deployment.descriptor.WebContainerDescriptor;
import jeus.util.console.ArgumentedOption;
import jeus.util.console.Option;
import jeus.util.console.WebCommander;
import jeus.xml.binding.jeusDD.AccessLogType;
import jeus.xml.binding.jeusDD.LoggingType;
import jeus.xml.binding.jeusDD.UserLogType;

/**
 * command class
 */
public class WCConfigInfoCommand extends JeusMBeanCommand {

	/**
	 * A non-empty value on any of these four options names a single element, looked up inside
	 * every context group; with no value, setting the option prints that whole category instead.
	 */
	private ArgumentedOption contextGroup = new ArgumentedOption("cg", "context-group",
			"print the context group configuration");
	private ArgumentedOption virtualHost = new ArgumentedOption("vh", "virtual-host",
			"print the virtual host configuration");
	private ArgumentedOption context = new ArgumentedOption("c", "context", "print the context configuration");
	private ArgumentedOption listenerId = new ArgumentedOption("cn", "listener-id",
			"print Connection & Thread Pool configuration");
	/**
	 * For the log flag, its getValue result rather than isSet is what gates the logger section in
	 * run.
	 */
	private Option log = new Option("log", "print the loggin configuration");
	private Option sessionCluster = new Option("sc", "print the session clustering config");
	private Option responseHeader = new Option("rh", "print the response header config");

	public WCConfigInfoCommand() {
		super("cfg", "report configuration information", WebCommander.getMEJBUtility());
		registerArgument(contextGroup);
		registerArgument(virtualHost);
		registerArgument(context);
		registerArgument(listenerId);
		registerArgument(log);
		registerArgument(sessionCluster);
		registerArgument(responseHeader);
	}

	/**
	 * Each selected engine is handled on its own, so the whole sequence repeats once per engine,
	 * in the HashMap's unspecified key order.
	 */
	public void run(PrintStream out) throws Exception {
		HashMap selectedEngineList = WebCommander.getSelectedEngineList();
		for (Iterator it = selectedEngineList.keySet().iterator(); it.hasNext();) {
			String engineName = (String) it.next();
			WebEngineMoMBean mbean = (WebEngineMoMBean) selectedEngineList.get(engineName);

			// True only when none of the seven options is set, so a bare cfg prints everything;
			// the value is the same for every engine since options do not change inside the loop.
			boolean isAllConfig = !(contextGroup.isSet() || virtualHost.isSet() || context.isSet()
					|| listenerId.isSet() || log.isSet() || sessionCluster.isSet() || responseHeader.isSet());

			String ctxGroup = contextGroup.getValue();
			String vhostName = virtualHost.getValue();
			String ctx = context.getValue();
			String conn = listenerId.getValue();
			// This local shadows the log field, which is why the option itself is reached through
			// this.log.
			String log = this.log.getValue();

			// Autoflush pushes each println through to out at once, keeping descriptor lines in
			// order with the logger lines written straight to out below.
			PrintWriter output = new PrintWriter(out, true);

			WebContainerDescriptor webContainerDesc = mbean.getConfigInfo();
			webContainerDesc.printDescriptor(output);

			// print sc value from main for printing
			if (isAllConfig || sessionCluster.isSet()) {
				SessionClusterDescriptor sessDesc = webContainerDesc.getDistributedSessionDescriptor();
				if (sessDesc != null)
					sessDesc.printDescriptor(output);
			}

			Enumeration ctxGroupDescs = null;
			// An empty value counts as not given and falls back to all groups. When the named
			// group is missing the vector stays empty, so cfg -cg foo with no group foo prints
			// only the container descriptor and the notice.
			if (ctxGroup != null && !ctxGroup.equals("")) {
				java.util.Vector tmpVec = new java.util.Vector();
				ContextGroupDescriptor desc = webContainerDesc.getContextGroupDescriptor(ctxGroup);
				if (desc != null)
					tmpVec.addElement(desc);
				else
					output.println("### No such Context Group: " + ctxGroup);
				ctxGroupDescs = tmpVec.elements();
			} else {
				Hashtable descs = webContainerDesc.getContextGroupDescriptor();
				ctxGroupDescs = descs.elements();
			}

			while (ctxGroupDescs.hasMoreElements()) {
				ContextGroupDescriptor ctxGrpDesc = (ContextGroupDescriptor) ctxGroupDescs.nextElement();

				// print cg info
				if (isAllConfig || contextGroup.isSet()) {
					ctxGrpDesc.printDescriptor(output);
				}

				// A named host is looked up in each group in turn, so a host defined in one of
				// three groups yields its descriptor once and the not-found notice twice.
				if (vhostName != null && !vhostName.equals("")) {
					VirtualHostDescriptor vhDesc = ctxGrpDesc.getVirtualHostDescriptor(vhostName);
					if (vhDesc != null)
						vhDesc.printDescriptor(output);
					else
						output.println("### No such virtual host: " + vhostName);
				} else {
					// Without a name, the default host is printed ahead of the group's other
					// virtual hosts.
					if (isAllConfig || contextGroup.isSet() || virtualHost.isSet()) {
						ctxGrpDesc.getDefaultVirtualHostDescriptor().printDescriptor(output);
						Enumeration vhDescs = ctxGrpDesc.getVirtualHostDescriptors().elements();
						while (vhDescs.hasMoreElements()) {
							VirtualHostDescriptor vhDesc = (VirtualHostDescriptor) vhDescs.nextElement();
							vhDesc.printDescriptor(output);
						}
					}
				}

				// Like the host lookup, a named context is searched per group and reported missing
				// in each group that lacks it; the lookup is on the group, not on one host.
				if (ctx != null && !ctx.equals("")) {
					ContextDescriptor ctxDesc = ctxGrpDesc.getContextDescriptorByName(ctx);
					if (ctxDesc != null)
						ctxDesc.printDescriptor(output);
					else
						output.println("### No such context: " + ctx);
				} else {
					// Contexts are listed host by host, default host first; vhDesc is reused as
					// the loop variable for the remaining hosts.
					if (isAllConfig || contextGroup.isSet() || context.isSet()) {
						VirtualHostDescriptor vhDesc = ctxGrpDesc.getDefaultVirtualHostDescriptor();

						Enumeration descs = vhDesc.getContextDescriptors().elements();
						while (descs.hasMoreElements()) {
							ContextDescriptor ctxDesc = (ContextDescriptor) descs.nextElement();
							ctxDesc.printDescriptor(output);
						}

						Enumeration vhDescs = ctxGrpDesc.getVirtualHostDescriptors().elements();
						while (vhDescs.hasMoreElements()) {
							vhDesc = (VirtualHostDescriptor) vhDescs.nextElement();
							descs = vhDesc.getContextDescriptors().elements();
							while (descs.hasMoreElements()) {
								ContextDescriptor ctxDesc = (ContextDescriptor) descs.nextElement();
								ctxDesc.printDescriptor(output);
							}
						}
					}
				}

				// A named listener id is matched per group the same way; otherwise all of the
				// group's connection descriptors print when connections or the whole group are
				// requested.
				if (conn != null && !conn.equals("")) {
					ConnectionDescriptor connDesc = ctxGrpDesc.getConnectionDescriptor(conn);
					if (connDesc != null)
						connDesc.printDescriptor(output);
					else
						output.println("### No such connection: " + conn);
				} else {
					if (isAllConfig || contextGroup.isSet() || listenerId.isSet()) {
						Hashtable connDescs = ctxGrpDesc.getConnectionDescriptor();
						Enumeration descs = connDescs.elements();
						while (descs.hasMoreElements()) {
							ConnectionDescriptor connDesc = (ConnectionDescriptor) descs.nextElement();
							connDesc.printDescriptor(output);
						}
					}
				}

				// Unlike the other sections this tests option values, not isSet: any non-null
				// context group value or log value turns on the logger report. Missing user or
				// access logger settings just omit their block under the header.
				if (isAllConfig || ctxGroup != null || log != null) {
					out.println("<<<<< Logger Configuration Information >>>>>");
					LoggingType logType = ctxGrpDesc.getLogging();
					if (logType != null) {
						UserLogType userLogType = logType.getUserLog();
						if (userLogType != null) {
							out.println("[User Logger]");

							out.println(" + level : " + userLogType.getLevel());
							out.println(" + use parent hadlers" + userLogType.isUseParentHandlers());
							out.println(" + filter class : " + userLogType.getFilterClass());
						}

						AccessLogType accessLogType = logType.getAccessLog();
						if (accessLogType != null) {
							out.println("[Access Logger]");

							out.println(" + enable : " + accessLogType.isEnable());
							out.println(" + enable-analysis" + accessLogType.isEnableAnalysis());
							out.println(" + level : " + accessLogType.getLevel());
							out.println(" + use parent hadlers" + accessLogType.isUseParentHandlers());
							out.println(" + filter class : " + accessLogType.getFilterClass());
							out.println(" + format : " + accessLogType.getFormat());
						}
					}

				}

				// print sc value from cg for printing
				if (isAllConfig || sessionCluster.isSet()) {
					SessionClusterDescriptor sessDesc = ctxGrpDesc.getDistributedSessionDescriptor();
					if (sessDesc != null)
						sessDesc.printDescriptor(output);
				}

				// Response headers show for a whole-group request as well as for -rh; a group
				// without them prints nothing here.
				if (isAllConfig || contextGroup.isSet() || responseHeader.isSet()) {
					ResponseHeaderDescriptor rhDesc = ctxGrpDesc.getResponseHeaderDescriptor();
					if (rhDesc != null)
						rhDesc.printDescriptor(output);
				}
			}
		}
	}

}
