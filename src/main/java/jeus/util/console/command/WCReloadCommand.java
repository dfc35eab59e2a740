/*
 * Reloads a web context group, or one context inside it, on each engine selected in the web
 * console. It does this by finding management beans through JMX and calling reload on a proxy for
 * them. For each engine it first finds the context group bean. It then either reloads that group
 * or finds the named web module and reloads that. Any failure prints a message and returns from
 * run, so the remaining engines are skipped.
 */
package jeus.util.console.command;

import java.io.PrintStream;
import java.util.HashMap;
import java.util.Iterator;

import javax.management.ObjectName;

import jeus.management.JMXUtility;
import jeus.management.j2ee.WebModuleMBean;
import jeus.management.j2ee.servlet.ContextGroupMoMBean;
import jeus.util.console.OptionalArgument;
import jeus.util.console.WebCommander;

public class WCReloadCommand extends JeusMBeanCommand {
    private OptionalArgument contextGroup = new OptionalArgument("ContextGroup", "context group name");
    private OptionalArgument context = new OptionalArgument("Context", "context name");
    
    public WCReloadCommand() {
        super("reload", "reload elements", WebCommander.getMEJBUtility());
        // Context is tied to ContextGroup through setPreArg before both are registered, with the
        // group registered first.
        context.setPreArg(contextGroup);
        registerArgument(contextGroup);
        registerArgument(context);
    }
    
    public void run(PrintStream out) throws Exception {
        HashMap selectedEngineList = WebCommander.getSelectedEngineList();
        for (Iterator eit = selectedEngineList.keySet().iterator();eit.hasNext();) {
            String ctxgrpName = null;
            String ctxName = null;
            if (contextGroup.isSet()) ctxgrpName = contextGroup.getValue();
            if (context.isSet()) ctxName = this.context.getValue();
            String engineName = (String)eit.next();
            // Only the first matching group bean is used; without a ContextGroup argument the name
            // passed here is null.
            ObjectName[] ctxgroups = JMXUtility.queryMBean(utility, engineName, "JeusService", "ContextGroup", ctxgrpName, null, null);
            ContextGroupMoMBean mbean;
            if (ctxgroups != null && ctxgroups.length != 0) {
                mbean = JMXUtility.getProxy(utility, ctxgroups[0], ContextGroupMoMBean.class, false);
            } else {
                out.println("ContextGroup not found : " + ctxgrpName);
                return;
            }

            // A group alone reloads the whole group; a group plus a context reloads one web
            // module. Any other combination reaches the final branch, even after the lookup above
            // has succeeded.
            if (contextGroup.isSet() && !context.isSet()) {
                if (!mbean.reload()) {
                    out.println("reload command failed : ContextGroup = " + ctxgrpName);
                    return;
                }
            } else if (contextGroup.isSet() && context.isSet()) {
                // This query matches by context name only, so it can return web modules that
                // belong to several groups.
                ObjectName[] ctxs = JMXUtility.queryMBean(utility, engineName, "WebModule", null, ctxName, null, null);
                WebModuleMBean webMbean = null;
                if (ctxs != null && ctxs.length != 0) {
                    if (ctxs.length > 1) {
                        // several contexts share the name: pick the one in the requested context group
                        for (int i = 0; i<ctxs.length; i++) {
                            webMbean = JMXUtility.getProxy(utility, ctxs[i], WebModuleMBean.class, false);
                            // Example: with modules named shop in groups A and B and group A
                            // requested, the module whose group name value is B is reset to null
                            // and the loop moves on. The module in group A breaks out of the loop
                            // with webMbean still set.
                            String ctxgrpObjName = webMbean.getContextGroupObjectName();
                            if (ctxgrpObjName != null) {
                                ObjectName objname = new ObjectName(ctxgrpObjName);
                                if (ctxgrpName.equals(JMXUtility.getNameValue(objname))) break;
                            }
                            // The reset means a loop that finds no match ends with null, which the
                            // check below reports.
                            webMbean = null;
                        }
                    } else {
                        // A single match is reloaded without checking which group it belongs to.
                        webMbean = JMXUtility.getProxy(utility, ctxs[0], WebModuleMBean.class, false);
                    }
                    if (webMbean == null) {
                        out.println("reload command failed : MBean for Context(" + ctxName + ") not found");
                        return;
                    }

                    if (!webMbean.reload()) {
                        out.println("reload command failed : ContextGroup = " + ctxgrpName + ", Context = " + ctxName);
                        return;
                    }
                } else {
                    out.println("reload command failed : MBean for Context(" + ctxName + ") not found");
                    return;
                } 
            } else {
                out.println("reload command failed : no ContextGroup given");
                return;
            }
            // This is printed once for each engine that succeeds.
            out.println("reload successful");
        }
    }
}
