/*
 * Sets up a context group for batch JSP precompilation rather than serving requests. init loads
 * the JSP and common web settings and prepares the default and every named virtual host in batch
 * mode, and startConnector is left empty. The preCompile overloads look up CompileContext entries
 * in the inherited contextNames table. Each context first counts its work with prepareCompile and
 * then compiles with its own preCompile, which fills success and fail lists of URIs. The results
 * are printed per context, and printResult throws CompileFailedException once a context has
 * failures; overloads given a writer also emit Java source lines for each compiled JSP.
 */
package jeus.servlet.jsp.compiler.batch;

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
import jeus.servlet.deployment.descriptor.VirtualHostDescriptor;
import jeus.servlet.engine.ContextGroup;
import jeus.servlet.engine.VirtualHost;
import jeus.util.ErrorMsgManager;
import jeus.util.message.JeusMessage_WebContainer5_4;

public class CompileContextGroup extends ContextGroup {

	/**
	 * Passed through to every VirtualHost.batchModeInit call made by init.
	 */
	private boolean isWebAdmin = false;
	public CompileContextGroup(ContextGroupDescriptor desc, WebContainerManager containerManager, boolean isWebAdmin) {
		super(desc, containerManager);
		this.isWebAdmin = isWebAdmin;
	}

	@Override
	public void init() throws StartingException {
		initJSP();

		// configByXML decides whether the common web settings come from XML or from serialized
		// form; it must be set before init runs.
		if (configByXML)
			readWebCommonByXML();
		else
			readWebCommonBySer();

		// The default host is prepared before the named hosts, and the VirtualHost objects built
		// here are not kept in any field by this method.
		new VirtualHost(this, contextGroupDesc.getDefaultVirtualHostDescriptor())
		.batchModeInit(configByXML, isWebAdmin);

		Enumeration vhostDescs = contextGroupDesc.getVirtualHostDescriptors().elements();
		while (vhostDescs.hasMoreElements()) {
			VirtualHostDescriptor vhostDesc= (VirtualHostDescriptor)vhostDescs.nextElement();
			new VirtualHost(this, vhostDesc).batchModeInit(configByXML, isWebAdmin);
		}
	}

	/**
	 * Empty on purpose, so a batch compile opens no connector.
	 */
	@Override
	public void startConnector() throws StartingException {
	}

	/**
	 * Works in two passes over all contexts. The first pass sums prepareCompile("/") so totalCount
	 * covers the whole group. The second pass compiles, passing that total and the running count
	 * so progress numbering continues across contexts. For example, with two contexts of 3 and 5
	 * files, totalCount is 8, and the second context starts at the count returned by the first.
	 */
	void preCompile() throws FileNotFoundException, ServletException {
		Hashtable successTable = new Hashtable();
		Hashtable failTable = new Hashtable();

		Enumeration keys;
		int totalCount = 0;

		keys = contextNames.keys();
		while (keys.hasMoreElements()) {
			String ctxName = (String)keys.nextElement();
			CompileContext ctx = (CompileContext)contextNames.get(ctxName);
			totalCount += ctx.prepareCompile("/");
		}

		int count = 0;
		keys = contextNames.keys();
		while (keys.hasMoreElements()) {
			// Fresh lists for each context, stored under the context name so printResult can pair
			// them up.
			Vector successList = new Vector();
			Vector failList = new Vector();

			String ctxName = (String)keys.nextElement();
			CompileContext ctx = (CompileContext)contextNames.get(ctxName);
			count += ctx.preCompile(totalCount, count, successList, failList, false);
			successTable.put(ctxName, successList);
			failTable.put(ctxName, failList);
		}

		// The first context with failures throws from printResult, so the results of contexts
		// after it are not printed.
		printResult(successTable, failTable);
	}


	/**
	 * A null writer means samename stays false and no Java source is written.
	 */
	void preCompile(String ctxName) {
		preCompile(ctxName, null);
	}

	/**
	 * "/" compiles from the top of the context's document tree.
	 */
	void preCompile(String ctxName, PrintWriter writer) {
		preCompile(ctxName, writer, "/");
	}

	/*
	 * Implement precompile with CompileTarget interface.
	 */

	void preCompile(CompileTarget target)
	{
		// A null or empty name only prints a message; the method goes on to the lookup anyway.
		String ctxName = target.getContextName();
		if (ctxName == null || ctxName.equals(""))
			System.out.println(ErrorMsgManager.getLocalizedString(JeusMessage_WebContainer5_4._5663, ctxName));

		// Unlike the writer-based overloads, samename is chosen by the target itself.
		boolean samename = target.isSameName();

		CompileContext ctx = (CompileContext)contextNames.get(ctxName);
		if (ctx == null) {
			System.out.println(ErrorMsgManager.getLocalizedString(JeusMessage_WebContainer5_4._5661,ctxName));
			return;
		}

		// Files are counted from the target's compile root rather than from "/".
		int totalCount = ctx.prepareCompile(target.getCompileRoot());

		Vector successList = new Vector();
		Vector failList = new Vector();

		ctx.preCompile(totalCount, 0, successList, failList, samename);

		// Stores the results and the context on the target, so the caller can read them after this
		// returns.
		target.setSuccessList(successList);
		target.setFailList(failList);
		target.setContext(ctx);

		System.out.println();
		System.out.println(ErrorMsgManager.getLocalizedString(JeusMessage_WebContainer5_4._5662));
		// Throws CompileFailedException after printing if any file failed.
		printResult(ctxName, successList, failList);
	}

	/*
	 * Implement precompile with input parameter.
	 */
	void preCompile(String ctxName, PrintWriter writer, String srcRoot) {

		if (ctxName == null || ctxName.equals(""))
			System.out.println(ErrorMsgManager.getLocalizedString(JeusMessage_WebContainer5_4._5663, ctxName));

		// Supplying a writer turns on samename for the compile.
		boolean samename = false;
		if (writer != null)
			samename = true;

		CompileContext ctx = (CompileContext)contextNames.get(ctxName);
		if (ctx == null) {
			System.out.println(ErrorMsgManager.getLocalizedString(JeusMessage_WebContainer5_4._5661,ctxName));
			return;
		}

		// Files are counted from srcRoot rather than from the context root.
		int totalCount = ctx.prepareCompile(srcRoot);

		Vector successList = new Vector();
		Vector failList = new Vector();


		ctx.preCompile(totalCount, 0, successList, failList, samename);

		System.out.println();
		System.out.println(ErrorMsgManager.getLocalizedString(JeusMessage_WebContainer5_4._5662));
		printResult(ctxName, successList, failList);

		// Runs only after printResult, which throws on any failure, so Java source is written only
		// when every file compiled.
		if (writer != null) {
			writeResult(successList, ctx.getContextPath(), writer);
		}
	}

	void preCompile(String ctxName, PrintWriter writer, File listFile)	{
		if (ctxName == null || ctxName.equals(""))
			System.out.println(ErrorMsgManager.getLocalizedString(JeusMessage_WebContainer5_4._5663, ctxName));

		boolean samename = false;
		if (writer != null)
			samename = true;

		CompileContext ctx = (CompileContext)contextNames.get(ctxName);
		if (ctx == null) {
			System.out.println(ErrorMsgManager.getLocalizedString(JeusMessage_WebContainer5_4._5661,ctxName));
			return;
		}

		// Counts the files named in listFile; a negative count makes the method return without
		// compiling or printing.
		int totalCount = ctx.prepareCompile(listFile);

		if (totalCount < 0) {
			return;
		}

		Vector successList = new Vector();
		Vector failList = new Vector();

		ctx.preCompile(totalCount, 0, successList, failList, samename);

		System.out.println();
		System.out.println(ErrorMsgManager.getLocalizedString(JeusMessage_WebContainer5_4._5662));
		printResult(ctxName, successList, failList);

		if (writer != null) {
			writeResult(successList, ctx.getContextPath(), writer);
		}
	}

	/**
	 * Each success URI must contain ".jsp" and begin with "/jeus/tool/webadmin/jsps", because the
	 * prefix is cut off by length without being checked. The servlet name is the text between the
	 * first character and the last ".jsp", with slashes turned into dots. For example,
	 * "/jeus/tool/webadmin/jsps/main/index.jsp" gives the name
	 * "jeus.tool.webadmin.jsps.main.index", and cutting the 24 prefix characters leaves the
	 * pattern "/main/index.jsp".
	 */
	private void writeResult(Vector successList, String contextPath, PrintWriter writer) {
		if (successList == null || successList.size() == 0)
			return;
		int len = "/jeus/tool/webadmin/jsps".length();

		Enumeration elements = successList.elements();
		while (elements.hasMoreElements()) {
			String urlpattern = (String)elements.nextElement();
			int pos = urlpattern.lastIndexOf(".jsp");
			String servletName = urlpattern.substring(1, pos);
			servletName = servletName.replace('/', '.');

			String className = servletName;

			urlpattern = urlpattern.substring(len);

			// Writes Java statements that register a ServletDescriptor under the servlet name and
			// map that name to its URL pattern; the class name is the same as the servlet name.
			writer.println("        jsps.put(\"" + servletName +"\",");
			writer.println("                   new ServletDescriptor(\"" + servletName + "\", \"" +
								    className + "\"));");
			writer.println("        jspMaps.put(\"" + servletName + "\", \"" +
								     urlpattern + "\");");
		}
	}

	/**
	 * A null list is skipped when printing and counted as zero. The total shown is successes plus
	 * failures, for example 7 and 2 give 9. The exception is thrown only after the summary has
	 * been printed.
	 */
	private void printResult(String ctxName, Vector successList, Vector failList) {
		System.out.println();
		System.out.println(ErrorMsgManager.getLocalizedString(JeusMessage_WebContainer5_4._5664,ctxName));

		if (successList != null) {
			System.out.println(ErrorMsgManager.getLocalizedString(JeusMessage_WebContainer5_4._5665));
			Enumeration elements = successList.elements();
			while (elements.hasMoreElements()) {
				String uri = (String)elements.nextElement();
				System.out.println("[BatchCompiler]         " + uri);
			}
		}

		if (failList != null) {
			System.out.println(ErrorMsgManager.getLocalizedString(JeusMessage_WebContainer5_4._5666));
			Enumeration elements = failList.elements();
			while (elements.hasMoreElements()) {
				String uri = (String)elements.nextElement();
				System.out.println("[BatchCompiler]         " + uri);
			}
		}

		int successCount = successList == null ? 0 : successList.size();
		int failCount = failList == null ? 0 : failList.size();
		System.out.println("[BatchCompiler]   =====================================================");
		System.out.println(ErrorMsgManager.getLocalizedString(JeusMessage_WebContainer5_4._5667,
				new String[] {String.valueOf(successCount + failCount),
				String.valueOf(successCount), String.valueOf(failCount)}));
		System.out.println("[BatchCompiler]   =====================================================");

		if (failCount > 0) {
			throw new CompileFailedException("Failed count : " + failCount);
		}
	}

	/**
	 * Iterates the keys of the success table and reads the fail table with the same keys;
	 * preCompile() puts both lists for every context, so the keys match.
	 */
	private void printResult(Hashtable successList, Hashtable failList) {
		Vector successes, failures;
		Enumeration keys;
		keys = successList.keys();
		while (keys.hasMoreElements()) {
			String ctxName = (String)keys.nextElement();
			successes = (Vector)successList.get(ctxName);
			failures = (Vector)failList.get(ctxName);
			printResult(ctxName, successes, failures);
		}

	}

}
