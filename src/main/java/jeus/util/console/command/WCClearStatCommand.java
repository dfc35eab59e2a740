/*
 * Resets request count and processing time statistics in web engines for a context group, a
 * context or a servlet, depending on which of three chained optional arguments are given. run
 * walks every engine in WebCommander's selected engine list. For each engine it requires a context
 * group and confirms by query that the group exists there. With only a group, it clears the
 * group's statistics through the engine MBean and then the thread pools of each web listener. With
 * a context it clears that context through the group MBean, and with a servlet as well it clears
 * that servlet through the context's web module MBean. Most failures return from run, so later
 * engines are then skipped.
 */
package jeus.util.console.command;

import java.io.PrintStream;
import java.util.HashMap;
import java.util.Iterator;

import javax.management.ObjectName;

import jeus.management.JMXUtility;
import jeus.management.j2ee.WebModuleMBean;
import jeus.management.j2ee.servlet.ContextGroupMoMBean;
import jeus.management.j2ee.servlet.ThreadPoolMoMBean;
import jeus.management.j2ee.servlet.WebEngineMoMBean;
import jeus.management.j2ee.servlet.WebListenerMoMBean;
import jeus.util.console.Argument;
import jeus.util.console.OptionalArgument;
import jeus.util.console.WebCommander;

public class WCClearStatCommand extends JeusMBeanCommand {
    /**
     * Declared as Argument but holds an OptionalArgument, so it may be left out; run then prints
     * help.
     */
    private Argument contextGroup = new OptionalArgument("ContextGroup", "context group name");
    private OptionalArgument context = new OptionalArgument("Context", "context name");
    private OptionalArgument servlet = new OptionalArgument("Servlet", "servlet name");

    public WCClearStatCommand() {
        super("clrstat", "reset statistics of request count and processing time", WebCommander.getMEJBUtility());

        // Chains the arguments so that servlet refers to context and context refers to
        // contextGroup as its preceding argument.
        servlet.setPreArg(context);
        context.setPreArg(contextGroup);

        registerArgument(contextGroup);
        registerArgument(context);
        registerArgument(servlet);
    }

    public void run(PrintStream out) throws Exception {
        // Maps engine names to WebEngineMoMBean proxies; the argument values read below are the
        // same for every engine.
        HashMap selectedEngineList = WebCommander.getSelectedEngineList();

        for (Iterator eit = selectedEngineList.keySet().iterator(); eit.hasNext(); ) {
            String ctxgrpName = null;
            String ctxName = null;
            String servletName = null;

            if (contextGroup.isSet()) {
                ctxgrpName = contextGroup.getValue();
            }

            if (context.isSet()) {
                ctxName = context.getValue();
            }

            if (servlet.isSet()) {
                servletName = servlet.getValue();
            }

            String engineName = (String) eit.next();
            WebEngineMoMBean webMBean = (WebEngineMoMBean) selectedEngineList.get(engineName);

            // a context group is required
            if (!contextGroup.isSet()) {
                // Help is printed and run returns on the first engine, so no engine is touched.
                HelpCommand.printCommandHelp(out, this);
                return;
            }

            // check that the context group exists in this engine
            ObjectName[] ctxgroups = JMXUtility.queryMBean(utility, engineName, "JeusService", "ContextGroup", ctxgrpName, null, null);

            // The return also skips every engine after this one.
            if (ctxgroups == null || ctxgroups.length == 0) {
                out.println("ContextGroup not found : " + ctxgrpName);
                return;
            }

            // perform command
            if (contextGroup.isSet() && !context.isSet() && !servlet.isSet()) {
                // The listener thread pools are cleared only when the engine-level clear reports
                // success. A servlet given without a context matches none of these branches, so
                // nothing is cleared.
                if (!webMBean.clearStatContextGroup(ctxgrpName)) {
                    out.println("clr_stat command failed : ContextGroup = " + ctxgrpName);
                    return;
                }

                // When the query returned several groups, only the first one is used.
                ContextGroupMoMBean mbean = JMXUtility.getProxy(utility, ctxgroups[0], ContextGroupMoMBean.class, false);
                clearListenerStats(mbean);
            } else if (contextGroup.isSet() && context.isSet() && !servlet.isSet()) {
                ContextGroupMoMBean mbean = JMXUtility.getProxy(utility, ctxgroups[0], ContextGroupMoMBean.class, false);
                // Unlike the other failures, this one only prints a line, and the loop goes on to
                // the next engine.
                if (!mbean.clearStatContext(ctxName)) {
                    out.println("clr_stat command failed : ContextGroup = " + ctxgrpName + ", Context = " + ctxName);
                }
            } else if (contextGroup.isSet() && context.isSet() && servlet.isSet()) {
                // the context of that name in the given group; other groups may hold one of the same name
                ObjectName ctx = JMXUtility.getProxy(utility, ctxgroups[0], ContextGroupMoMBean.class, false).getContextByName(ctxName);
                // getContextByName returns null when the group holds no context of that name.
                if (ctx == null) {
                    out.println("Context not found : " + ctxName);
                    return;
                }

                WebModuleMBean mbean = JMXUtility.getProxy(utility, ctx, WebModuleMBean.class, false);
                if (!mbean.clearStatServlet(servletName)) {
                    out.println("clr_stat command failed : ContextGroup = " + ctxgrpName + ", Context = " + ctxName +
                            ", Servlet = " + servletName);
                    return;
                }
            }
        }
    }

    private void clearListenerStats(ContextGroupMoMBean group) throws Exception {
        // Visits each listener object name string of the group and clears every thread pool listed
        // by that listener. A malformed name string throws MalformedObjectNameException out of
        // run.
        String[] listeners = group.getWebListeners();

        if (listeners == null || listeners.length == 0) {
            return;
        }

        for (int i = 0; i < listeners.length; i++) {
            ObjectName listener = new ObjectName(listeners[i]);

            WebListenerMoMBean listenerMBean = JMXUtility.getProxy(this.utility, listener, WebListenerMoMBean.class, false);

            String[] tpoolNames = listenerMBean.getThreadPools();

            // A listener with a null thread pool list is skipped, while the other listeners are
            // still processed.
            if (tpoolNames != null) {
                for (int j = 0; j < tpoolNames.length; j++) {

                    ObjectName tpool = new ObjectName(tpoolNames[j]);
                    ThreadPoolMoMBean tpoolMBean = JMXUtility.getProxy(this.utility, tpool, ThreadPoolMoMBean.class, false);
                    tpoolMBean.clearStats();
                }
            }
        }
    }
}
