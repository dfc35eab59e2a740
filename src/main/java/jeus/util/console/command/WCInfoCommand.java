/*
 * Prints a tree of context groups, contexts and servlets for every selected engine, using JMX
 * proxies built from object names the engine bean returns. Optional positional arguments narrow
 * the tree by exact group, then context, then servlet name. Destroyed groups are listed by name
 * only, before the live ones, and terminated contexts show no servlets. Each servlet line carries
 * its index, a state label where known, its JSP file or class, and its total request count.
 */
package jeus.util.console.command;

import java.io.PrintStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import javax.management.MBeanServerConnection;
import javax.management.ObjectName;

import jeus.management.JMXUtility;
import jeus.management.j2ee.ServletMBean;
import jeus.management.j2ee.WebModuleMBean;
import jeus.management.j2ee.servlet.ContextGroupMoMBean;
import jeus.management.j2ee.servlet.ServletInfo;
import jeus.management.j2ee.servlet.WebEngineMoMBean;
import jeus.management.j2ee.servlet.WebModuleDeployInfo;
import jeus.util.console.OptionalArgument;
import jeus.util.console.WebCommander;

/**
 * command class
 */
public class WCInfoCommand extends JeusMBeanCommand {
	private OptionalArgument contextGroup;
	private OptionalArgument context;
	private OptionalArgument servlet;
	/**
	 * Proxy interface classes, loaded on first use through classForName and cached here for later
	 * proxies.
	 */
	static Class contextGroupMoMBeanClass;
	static Class webModuleMBeanClass;
	static Class servletMBeanClass;

	public WCInfoCommand() {
		super("info", "print current elements", WebCommander.getMEJBUtility());

		contextGroup = new OptionalArgument("ContextGroup", "context group name");
		context = new OptionalArgument("Context", "context name");
		servlet = new OptionalArgument("Servlet", "servlet name");

		// Each argument names its predecessor, mirroring the group, context, servlet order in
		// which run applies them as filters.
		servlet.setPreArg(context);
		context.setPreArg(contextGroup);

		registerArgument(contextGroup);
		registerArgument(context);
		registerArgument(servlet);
	}

	/**
	 * Only the base command is set up here; none of the three arguments is created or registered.
	 */
	public WCInfoCommand(String commandName, String simpleHelp, MBeanServerConnection utility) {
		super(commandName, simpleHelp, utility);
	}

	public void run(PrintStream out) throws Exception {
		HashMap selectedEngineList = WebCommander.getSelectedEngineList();
		for (Iterator eit = selectedEngineList.keySet().iterator(); eit.hasNext();) {
			// Filter values are read fresh for each engine but are the same every time; an unset
			// argument leaves null, meaning no filtering at that level.
			String ctxGroupName = null;
			String contextName = null;
			String servletName = null;
			if (contextGroup.isSet())
				ctxGroupName = contextGroup.getValue();
			if (context.isSet())
				contextName = context.getValue();
			if (servlet.isSet())
				servletName = servlet.getValue();

			String engineName = (String) eit.next();

			WebEngineMoMBean webMBean = (WebEngineMoMBean) selectedEngineList.get(engineName);

			String[] groups = webMBean.getContextGroups();
			String[] destroyedGroups = webMBean.getDestroyedGroups();
			ArrayList groupMBeans = new ArrayList();
			if (groups != null && groups.length > 0) {

				for (int i = 0; i < groups.length; i++) {
					ObjectName group = new ObjectName(groups[i]);

					ContextGroupMoMBean groupMBean = (ContextGroupMoMBean) JMXUtility.getProxy(
							utility,
							group,
							contextGroupMoMBeanClass == null ? (contextGroupMoMBeanClass = classForName("jeus.management.j2ee.servlet.ContextGroupMoMBean"))
									: contextGroupMoMBeanClass, false);
					groupMBeans.add(groupMBean);
				}
			}

			for (int i = 0; i < destroyedGroups.length; i++) {
				out.println("< ContextGroup : " + destroyedGroups[i] + " (Destroyed) >");
			}

			for (Iterator it = groupMBeans.iterator(); it.hasNext();) {
				ContextGroupMoMBean grpMBean = (ContextGroupMoMBean) it.next();
				String grpName = JMXUtility.getNameValue(grpMBean.getObjectName());

				// Group names come from the name value of each proxy's object name; with a group
				// filter, the break at the end of this loop stops after the matched group unless
				// that group had no deployments.
				if (ctxGroupName != null && !grpName.equals(ctxGroupName))
					continue;

				out.println("< ContextGroup : " + grpName + " >");
				WebModuleDeployInfo[] winfo = grpMBean.getDeployObjects();
				// A group with no deployed modules shows only its header, and this continue also
				// skips the blank line that normally closes a group.
				if (winfo.length == 0) {
					continue;
				}

				for (int i = 0; i < winfo.length; i++) {
					ObjectName ctxObjName = winfo[i].getObjectName();
					String ctxName = winfo[i].getName();
					// Entries with an empty name are not listed.
					if (ctxName.equals(""))
						continue;

					if (contextName != null && !ctxName.equals(contextName))
						continue;

					if (winfo[i].isTerminated()) {
						out.println("    Context : " + ctxName + " (Destroyed)");
					} else {
						out.println("    Context : " + ctxName);

						WebModuleMBean ctxMBean = (WebModuleMBean) JMXUtility.getProxy(
								utility,
								ctxObjName,
								webModuleMBeanClass == null ? (webModuleMBeanClass = classForName("jeus.management.j2ee.WebModuleMBean"))
										: webModuleMBeanClass, false);
						String[] servletNames = ctxMBean.getservlets();
						// This continue skips the blank line and the context-filter break below,
						// so a matched context without servlets leaves the scan running over the
						// group's remaining contexts.
						if (servletNames == null || servletNames.length == 0)
							continue;

						for (int j = 0; j < servletNames.length; j++) {
							ObjectName srvObjName = new ObjectName(servletNames[j]);
							String srvName = JMXUtility.getNameValue(srvObjName);

							if (servletName == null || srvName.equals(servletName)) {
								ServletMBean servlet = (ServletMBean) JMXUtility.getProxy(utility, srvObjName,
										servletMBeanClass == null ? (servletMBeanClass = classForName("jeus.management.j2ee.ServletMBean"))
												: servletMBeanClass, false);
								ServletInfo servletInfo = servlet.getServletInfo();

								String servletClass = servletInfo.getServletClass();
								String jspFileName = servletInfo.getJspFileName();
								int state = servletInfo.getState();

								// The index is j from the module's full servlet array, counting
								// servlets the filter skipped, so a name match on the third
								// servlet prints as 2:[name].
								String msg = "    " + j + ":[" + srvName + "] ";
								// States 0 to 3 map to labels; any other value adds none.
								if (state == 1)
									msg += "<Ready> ";
								else if (state == 2)
									msg += "<Suspended> ";
								else if (state == 3)
									msg += "<Destroyed> ";
								else if (state == 0)
									msg += "<NotLoaded> ";

								// A JSP file name, when present, replaces the class name in the
								// line.
								if (jspFileName != null)
									msg += "jspfile: " + jspFileName;
								else
									msg += "class: " + servletClass;

								msg += ", total_reqs: " + servletInfo.getTotalRequests();

								out.println(msg);

								if (servletName != null)
									break;
							}
						}
					}

					out.println("");

					if (contextName != null)
						break;
				}

				out.println("");

				if (ctxGroupName != null)
					break;
			}
		}

	}

	/**
	 * ClassNotFoundException is rethrown as an unchecked NoClassDefFoundError with the original as
	 * its cause, which lets the call sit inside the lazy-loading ternaries.
	 */
	static Class classForName(String className) {
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException e) {
			throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
		}
	}

}
