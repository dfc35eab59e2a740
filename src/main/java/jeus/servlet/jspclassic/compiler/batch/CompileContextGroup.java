/*
 * Batch JSP compilation for one context group. init builds the default virtual host and each
 * configured virtual host in batch mode. The preCompile overloads then compile the JSPs of one or
 * all contexts, print each context's success and failure lists to standard output, and can emit
 * Java registration statements. Contexts are looked up in the inherited contextNames table and
 * cast to CompileContext, so init must run before any preCompile. Each compile is a two-step call
 * on a context: prepareCompile returns how many files are queued, then preCompile compiles them
 * and fills the success and fail vectors.
 */
package jeus.servlet.jspclassic.compiler.batch;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.PrintWriter;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.servlet.ServletException;

import jeus.servlet.common.WebContainerManager;
import jeus.servlet.deployment.StartingException;
import jeus.servlet.deployment.descriptor.ContextGroupDescriptor;
import jeus.servlet.deployment.descriptor.ThreadStateNotifyDescriptor;
import jeus.servlet.deployment.descriptor.VirtualHostDescriptor;
import jeus.servlet.engine.ContextGroup;
import jeus.servlet.engine.VirtualHost;
import jeus.util.ErrorMsgManager;

public class CompileContextGroup extends ContextGroup {

    /**
     * Passed unchanged to every VirtualHost's batchModeInit.
     */
    private boolean isWebAdmin = false;

    public CompileContextGroup(ContextGroupDescriptor d, WebContainerManager manager, boolean isWebAdmin) {
        super(d, manager);
        this.isWebAdmin = isWebAdmin;
    }

    /**
     * Shared web settings are read from XML or from serialized form, depending on configByXML.
     * Then the default virtual host is built, followed by one host per configured descriptor, and
     * each host gets the same three batchModeInit flags.
     */
    public void init() throws StartingException {
        initJSP();
        ThreadStateNotifyDescriptor threadDesc = null;
        if (configByXML)
            readWebCommonByXML();
        else
            readWebCommonBySer();

        // default virtual host
        new VirtualHost(this, contextGroupDesc.getDefaultVirtualHostDescriptor()).batchModeInit(configByXML, !contextGroupDesc.isDisableDefaultContext(), this.isWebAdmin);

        Enumeration vhostDescs = contextGroupDesc.getVirtualHostDescriptors().elements();
        VirtualHostDescriptor vhostDesc = null;

        while (vhostDescs.hasMoreElements()) {
            vhostDesc = (VirtualHostDescriptor) vhostDescs.nextElement();

            new VirtualHost(this, vhostDesc).batchModeInit(configByXML, !contextGroupDesc.isDisableDefaultContext(), this.isWebAdmin);
        }
    }

    /**
     * Does nothing; compilation is driven through the preCompile methods, not by starting the
     * group.
     */
    public void start() throws StartingException {
    }

    /**
     * Compiles every context except the default one. The first pass sums the counts from
     * prepareCompile("/") over all contexts, and that grand total goes to each context in the
     * second pass. count accumulates each context's return value and becomes the next context's
     * starting value: with 3 and 5 queued files, totalCount is 8 and the second context receives
     * whatever the first returned.
     */
    void preCompile() throws FileNotFoundException, ServletException {
        Hashtable successTable = new Hashtable();
        Hashtable failTable = new Hashtable();
        int totalCount = 0;

        // Removed from contextNames itself, so the default context stays absent for every later
        // call on this group.
        contextNames.remove("__DEFAULT_CONTEXT__");

        Enumeration enumeration = contextNames.keys();
        String ctxName;
        CompileContext ctx;

        while (enumeration.hasMoreElements()) {
            ctxName = (String) enumeration.nextElement();
            ctx = (CompileContext) contextNames.get(ctxName);
            totalCount = totalCount + ctx.prepareCompile("/");
        }

        int count = 0;

        enumeration = contextNames.keys();

        while (enumeration.hasMoreElements()) {
            Vector successList = new Vector();
            Vector failList = new Vector();

            ctxName = (String) enumeration.nextElement();
            ctx = (CompileContext) contextNames.get(ctxName);

            count = count + ctx.preCompile(totalCount, count, successList, failList, false);

            // Both lists go under the same context name so printResult can pair them by key.
            successTable.put(ctxName, successList);
            failTable.put(ctxName, failList);
        }

        printResult(successTable, failTable);
    }

    /**
     * Compiles the whole context from "/" with no writer, so samename stays false and no
     * registration code is written.
     */
    void preCompile(String ctxName) {
        preCompile(ctxName, null);
    }

    void preCompile(String ctxName, PrintWriter writer) {
        preCompile(ctxName, writer, "/");
    }

    /**
     * Compiles from the target's compile root using the target's own samename flag. It then hands
     * the success list, the fail list and the context back to the target, where a subclass's
     * finish can use them.
     */
    void preCompile(CompileTarget target) {
        String ctxName = target.getContextName();
        if (ctxName == null || ctxName.equals("")) {
            System.out.println(ErrorMsgManager.getLocalizedString(2816, ctxName));
        }

        boolean samename = target.isSameName();

        CompileContext ctx = (CompileContext) contextNames.get(ctxName);
        if (ctx == null) {
            System.out.println(ErrorMsgManager.getLocalizedString(2814, ctxName));
            return;
        }

        int totalCount = ctx.prepareCompile(target.getCompileRoot());

        Vector successList = new Vector();
        Vector failList = new Vector();

        ctx.preCompile(totalCount, 0, successList, failList, samename);

        target.setSuccessList(successList);
        target.setFailList(failList);
        target.setContext(ctx);

        System.out.println();
        System.out.println(ErrorMsgManager.getLocalizedString(2815));

        printResult(ctxName, successList, failList);
    }

    /**
     * A non-null writer switches samename on and also makes successful URIs be written to it as
     * Java statements after the summary. An unknown context name prints message 2814 and returns
     * with nothing compiled.
     */
    void preCompile(String ctxName, PrintWriter writer, String srcRoot) {
        if (ctxName == null || ctxName.equals("")) {
            System.out.println(ErrorMsgManager.getLocalizedString(2816, ctxName));
        }

        boolean samename = false;
        if (writer != null) {
            samename = true;
        }

        CompileContext ctx = (CompileContext) contextNames.get(ctxName);
        if (ctx == null) {
            System.out.println(ErrorMsgManager.getLocalizedString(2814, ctxName));
            return;
        }

        int totalCount = ctx.prepareCompile(srcRoot);

        Vector successList = new Vector();
        Vector failList = new Vector();

        ctx.preCompile(totalCount, 0, successList, failList, samename);

        System.out.println();
        System.out.println(ErrorMsgManager.getLocalizedString(2815));

        printResult(ctxName, successList, failList);

        if (writer != null) {
            writeResult(successList, ctx.getContextPath(), writer);
        }
    }

    /**
     * Works like the srcRoot variant, except that prepareCompile takes the files from listFile. A
     * negative count ends the call before anything is compiled or printed.
     */
    void preCompile(String ctxName, PrintWriter writer, File listFile) {
        if (ctxName == null || ctxName.equals(""))
            System.out.println(ErrorMsgManager.getLocalizedString(2816, ctxName));

        boolean samename = false;
        if (writer != null)
            samename = true;

        CompileContext ctx = (CompileContext) contextNames.get(ctxName);
        if (ctx == null) {
            System.out.println(ErrorMsgManager.getLocalizedString(2814, ctxName));
            return;
        }

        int totalCount = ctx.prepareCompile(listFile);
        if (totalCount < 0)
            return;

        Vector successList = new Vector();
        Vector failList = new Vector();

        ctx.preCompile(totalCount, 0, successList, failList, samename);

        System.out.println();
        System.out.println(ErrorMsgManager.getLocalizedString(2815));

        printResult(ctxName, successList, failList);

        if (writer != null) {
            writeResult(successList, ctx.getContextPath(), writer);
        }
    }

    /**
     * Writes three Java statements per compiled URI, registering a ServletDescriptor in jsps and a
     * URL mapping in jspMaps. Each URI must contain ".jsp" and be at least 24 characters long, or
     * substring throws. For example, "/jeus/tool/webadmin/jsps/main.jsp" gives the servlet and
     * class name "jeus.tool.webadmin.jsps.main" and the mapping "/main.jsp".
     */
    private void writeResult(Vector successList, String contextPath, PrintWriter writer) {
        if (successList == null || successList.size() == 0) {
            return;
        }

        String servletName, className, urlpattern;
        int len = "/jeus/tool/webadmin/jsps".length();

        Enumeration enumeration = successList.elements();

        while (enumeration.hasMoreElements()) {
            urlpattern = (String) enumeration.nextElement();

            int pos = urlpattern.lastIndexOf(".jsp");
            servletName = urlpattern.substring(1, pos);
            servletName = servletName.replace('/', '.');

            className = servletName;

            urlpattern = urlpattern.substring(len);

            writer.println("        jsps.put(\"" + servletName + "\",");
            writer.println("                   new ServletDescriptor(\"" + servletName + "\", \"" + className + "\"));");
            writer.println("        jspMaps.put(\"" + servletName + "\", \"" + urlpattern + "\");");
        }
    }

    /**
     * Prints one context's successful and failed URIs followed by a totals line. A null list
     * prints no section and counts as zero. With 3 successes and 1 failure, message 2820 receives
     * "4", "3" and "1".
     */
    private void printResult(String ctxName, Vector successList, Vector failList) {
        System.out.println();
        System.out.println(ErrorMsgManager.getLocalizedString(2817, ctxName));

        String uri;
        Enumeration enumeration;

        if (successList != null) {
            System.out.println(ErrorMsgManager.getLocalizedString(2818));
            enumeration = successList.elements();
            while (enumeration.hasMoreElements()) {
                uri = (String) enumeration.nextElement();
                System.out.println("[BatchCompiler]         " + uri);
            }
        }

        if (failList != null) {
            System.out.println(ErrorMsgManager.getLocalizedString(2819));
            enumeration = failList.elements();
            while (enumeration.hasMoreElements()) {
                uri = (String) enumeration.nextElement();
                System.out.println("[BatchCompiler]         " + uri);
            }
        }

        int successCount = successList == null ? 0 : successList.size();
        int failCount = failList == null ? 0 : failList.size();

        System.out.println("[BatchCompiler]     =====================================================");
        System.out.println(ErrorMsgManager.getLocalizedString(2820
                , new String[] { String.valueOf(successCount + failCount), String.valueOf(successCount), String.valueOf(failCount) }));
        System.out.println("[BatchCompiler]     =====================================================");
    }

    /**
     * Walks the success table's keys and looks up the fail list under the same name, which works
     * because preCompile() stores both lists under every context name. Hashtable enumeration order
     * is unspecified, so contexts print in no fixed order.
     */
    private void printResult(Hashtable successList, Hashtable failList) {
        String ctxName;
        Vector list, list2;

        Enumeration enumeration = successList.keys();

        while (enumeration.hasMoreElements()) {
            ctxName = (String) enumeration.nextElement();
            list = (Vector) successList.get(ctxName);
            list2 = (Vector) failList.get(ctxName);

            printResult(ctxName, list, list2);
        }
    }
}
