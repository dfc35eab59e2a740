/*
 * Precompiles the JSP pages of one web context. A prepareCompile overload fills compileList,
 * either from the resource paths under a root or from a list file. preCompile then resolves,
 * registers and batch-compiles each entry, adding its URI to the caller's success or fail list and
 * printing progress. Each prepareCompile call clears the previous list, so one must precede every
 * preCompile run.
 */
package jeus.servlet.jspclassic.compiler.batch;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.text.DecimalFormat;
import java.util.Set;
import java.util.Vector;

import javax.servlet.ServletException;

import jeus.servlet.deployment.StartingException;
import jeus.servlet.deployment.descriptor.ContextDescriptor;
import jeus.servlet.engine.Context;
import jeus.servlet.engine.VirtualHost;
import jeus.servlet.jsp.JspServletWrapper;
import jeus.servlet.jsp.compiler.JspCompileException;
import jeus.util.ErrorMsgManager;

public class CompileContext extends Context {
	/**
	 * URIs queued by prepareCompile and consumed by preCompile.
	 */
	private Vector compileList = new Vector();

	public CompileContext(VirtualHost vhost, ContextDescriptor desc, boolean isWebAdmin, boolean isDefault) throws StartingException {
		super(vhost, desc, isWebAdmin, isDefault);
	}

	/**
	 * Keeps only paths from getResourcePaths(root) that end in ".jsp"; a null set yields an empty
	 * list and 0.
	 */
	int prepareCompile(String root) {
		compileList.clear();
		Set set = getResourcePaths(root);
		if (set == null)
			return 0;

		Object totalList[] = set.toArray();
		String uri;
		for (int i = 0; i < totalList.length; i++) {
			uri = (String) totalList[i];
			if (uri != null && uri.endsWith(".jsp")) {
				compileList.add(uri);
			}
		}
		return compileList.size();
	}

	/**
	 * Reads one URI per line, trimmed, keeping those ending in ".jsp"; on any read error the list
	 * is cleared and -1 is returned, so callers can tell an error from an empty file, which gives
	 * 0.
	 */
	int prepareCompile(File listFile) {
		compileList.clear();
		try (BufferedReader reader = new BufferedReader(new FileReader(listFile))) {
			String line;
			while((line = reader.readLine())!= null) {
				line = line.trim();
				if (line.endsWith(".jsp")) {
					compileList.add(line);
				}
			}
		} catch(Exception e) {
			System.out.println("list file read error : " + listFile + " : " + e.getMessage());
			compileList.clear();
			return -1;
		}
		return compileList.size();
	}

	/**
	 * totalCount and countStart let progress span several contexts: with totalCount 40 and
	 * countStart 10, the tenth page (i = 9) prints 20/40 as "50%". Returns the number of pages
	 * attempted, not the number compiled.
	 */
	int preCompile(int totalCount, int countStart, Vector successList, Vector failList, boolean samename) {
		DecimalFormat numFormat = new DecimalFormat("###%");
		ClassLoader prev = Thread.currentThread().getContextClassLoader();
		// Page classes load through this context's loader during the loop, and the previous loader
		// is put back after it.
		Thread.currentThread().setContextClassLoader(getContextLoader());
		int size = compileList.size();
		for (int i = 0; i < size; i++) {
			String uri = null;
			String countStat = null;
			try {
				uri = (String)compileList.elementAt(i);
				double percent = (double)(countStart + i + 1) / totalCount;
				countStat = " [" + numFormat.format(percent) + "]";
				System.out.print(ErrorMsgManager.getLocalizedString(2813, new String[]{getContextName(), uri}));

				String ctxPath = getContextPath();
				if (ctxPath.equals("/")) {
					ctxPath = ""; // to prevent '//'
				}
				CompileRequest compileRequest = new CompileRequest(getVirtualHost().getContextGroup(), this, ctxPath + uri);
				getServletByPath(compileRequest);
				String jspuri = compileRequest.getServletPath();
				// With case-insensitive file names and samename false, the servlet path is
				// registered in lower case.
				if (JspServletWrapper.FILENAME_IGNORECASE && !samename) {
					jspuri = jspuri.toLowerCase();
				}
				JspServletWrapper wrapper = servletManager.addJsp(jspuri, jspuri, null, samename);
				wrapper.batchCompile(compileRequest);

				successList.add(uri);
				System.out.println(" OK " + countStat);
			} catch(Throwable t) {
				System.out.println(" FAIL " + countStat);
				if (t instanceof JspCompileException) {
					System.out.println(t.getMessage());
				} else {
					t.printStackTrace(System.out);
					if (t instanceof ServletException) {
						System.out.println("[RootCause] : ");
						Throwable tt = ((ServletException)t).getRootCause();
						if (tt != null)
							tt.printStackTrace(System.out);
					}
				}
				failList.add(uri);
				// Set by -q; ends the JVM with status 1 at the first failed page.
				if (BatchCompiler.EXIT_ON_ERROR)
					System.exit(1);
			}
		}
		Thread.currentThread().setContextClassLoader(prev);
		return size;
	}
}
