/*
 * Resumes suspended web elements on each engine selected in the web console: a whole context
 * group, one context in it, or one servlet in that context. The selected-engine map gives the
 * engine name as its key and the engine bean as its value. The context group is looked up through
 * JMX for every engine, and the deepest argument given decides which bean receives the resume
 * call. A failure prints a message and returns from run, skipping the remaining engines.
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

public class WCResumeCommand extends JeusMBeanCommand {
    private OptionalArgument contextGroup = new OptionalArgument("ContextGroup", "context group name");
    private OptionalArgument context = new OptionalArgument("Context", "context name");
    private OptionalArgument servlet = new OptionalArgument("Servlet", "servlet name");
    
    public WCResumeCommand() {
        super("resume", "resume suspended elements", WebCommander.getMEJBUtility());
        // Each argument is linked through setPreArg to the one above it in the chain ContextGroup,
        // Context, Servlet.
        servlet.setPreArg(context);
        context.setPreArg(contextGroup);
        registerArgument(contextGroup);
        registerArgument(context);
        registerArgument(servlet);
    }
    
    public void run(PrintStream out) throws Exception {
        HashMap selectedEngineList = WebCommander.getSelectedEngineList();
        for (Iterator eit = selectedEngineList.keySet().iterator();eit.hasNext();) {
            String ctxgrpName = null;
            String ctxName = null;
            String servletName = null;
            if (contextGroup.isSet()) ctxgrpName = contextGroup.getValue();
            if (context.isSet()) ctxName = context.getValue();
            if (servlet.isSet()) servletName = servlet.getValue();
            String engineName = (String)eit.next();
            // The map value is cast to the engine bean, which resumes whole groups by name in the
            // first branch.
            WebEngineMoMBean webMBean = (WebEngineMoMBean)selectedEngineList.get(engineName);
            // This lookup runs for every argument combination, and a group must be found before
            // any branch is chosen.
            ObjectName[] ctxgroups = JMXUtility.queryMBean(utility, engineName, "JeusService", "ContextGroup", ctxgrpName, null, null);
            if (ctxgroups == null || ctxgroups.length == 0) {
                out.println("ContextGroup not found : " + ctxgrpName);
                return;
            }

            // Only three combinations are handled. For example, ContextGroup with Servlet but no
            // Context falls to the final branch and reports that no group was given.
            if (contextGroup.isSet() && !context.isSet() && !servlet.isSet()) {
                if (!webMBean.resumeContextGroup(ctxgrpName)) {
                    out.println("resume command failed : ContextGroup = " + ctxgrpName);
                    return;
                }
            } else if (contextGroup.isSet() && context.isSet() && !servlet.isSet()) {
                // Only the first group bean found is asked to resume the context.
                ContextGroupMoMBean mbean = JMXUtility.getProxy(utility, ctxgroups[0], ContextGroupMoMBean.class, false);
                if (!mbean.resumeContext(ctxName)) {
                    out.println("resume command failed : ContextGroup = " + ctxgrpName + ", Context = " + ctxName);
                    return;
                }
            } else if (contextGroup.isSet() && context.isSet() && servlet.isSet()) {
                // The context is the one of that name in the given group; other groups may hold one
                // of the same name.
                ObjectName ctx = JMXUtility.getProxy(utility, ctxgroups[0], ContextGroupMoMBean.class, false).getContextByName(ctxName);
                WebModuleMBean mbean = null;
                if (ctx == null) {
                    out.println("Context not found : " + ctxName);
                    return;
                }
                // The servlet is resumed through the web module bean that the group resolved, not
                // through a name query across all groups.
                mbean = JMXUtility.getProxy(utility, ctx, WebModuleMBean.class, false);
            
                if (!mbean.resumeServlet(servletName)) {
                    out.println("resume command failed : ContextGroup = " + ctxgrpName + ", Context = " + ctxName + ", Servlet = " + servletName);
                    return;
                }
            } else {
                out.println("resume command failed : no ContextGroup given");
                return;
            }
            // This is printed once for each engine that succeeds.
            out.println("resume successful");
        }
    }
}
