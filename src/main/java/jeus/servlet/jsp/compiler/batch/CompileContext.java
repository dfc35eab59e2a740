/*
 * Adds batch compilation to a container context. One of the two prepareCompile overloads fills
 * compileList with JSP URIs, taken either from the resource paths under a root or from the lines
 * of a list file. preCompile then resolves each URI through the context's own servlet lookup using
 * a CompileRequest, registers a JSP wrapper and compiles it. Each URI is recorded in the caller's
 * success or fail list. compileList is shared state, so preCompile compiles whatever the most
 * recent prepareCompile left in it.
 */
package jeus.servlet.jsp.compiler.batch;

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
import jeus.servlet.engine.ServletManager;
import jeus.servlet.engine.VirtualHost;
import jeus.servlet.jsp.JspServletWrapper;
import jeus.servlet.jsp.compiler.JspCompileException;
import jeus.util.ErrorMsgManager;
import jeus.util.message.JeusMessage_WebContainer5_4;

public class CompileContext extends Context {
	private Vector		compileList 	= new Vector() ;

	public CompileContext (VirtualHost vhost, ContextDescriptor desc, boolean isWebAdmin) throws jeus.servlet.deployment.StartingException {
		super(vhost, desc,isWebAdmin) ;
	}


	/**  
	* compile target에 포함된 모든 jsp uri를 compileList에 저장한다.
	*/
	int prepareCompile(String root) {
		// Clearing first keeps URIs from an earlier call from being compiled twice.
		compileList.clear();

		Set set = getResourcePathsAll(root) ;

		// A root with no resources yields zero pages to compile.
		if (set == null) {
			return 0 ;
		}

		Object [] totalList = set.toArray() ;
		int size = totalList.length ;
		int pos ;

		for (int i = 0; i < size; i++) {
			String uri = (String) totalList[i] ;

			if (uri == null) {
				continue ;
			}

			// Only entries whose extension, including the dot, is registered in
			// ServletManager.JSP_EXTENSION are kept; e.g. "/a/index.jsp" yields ".jsp". A dot at
			// index 0 does not count, so pos must be above 0.
			pos = uri.lastIndexOf(".") ;
			if (pos > 0) {
				String _extension = uri.substring(pos) ;
				if(ServletManager.JSP_EXTENSION.get(_extension) != null) {
					compileList.add(uri);
				}
			}
		}

		return compileList.size() ;
	}
	
	/**  
	* compile target에 포함된 모든 jsp uri를 compileList에 저장한다.
	*/
	int prepareCompile(File listFile) {
		// The list file holds one URI per line, trimmed; lines whose extension is not a registered
		// JSP extension are dropped.
		compileList.clear();

                BufferedReader reader = null ;
                try {
                    reader = new BufferedReader(new FileReader (listFile)) ;

                    String line ;
                    int pos ;

                    while (true) {
                        line = reader.readLine() ;
                        if(line == null) {
                            break ;
                        }
                        line = line.trim() ;

                        pos = line.lastIndexOf(".") ;
                        if (pos > 0) {
                            String _extension = line.substring(pos) ;
                            if(ServletManager.JSP_EXTENSION.get(_extension) != null) {
                                compileList.add(line);
                            }
                        }
                    }
                } catch (Exception e) {
                	// Any read failure prints a localized message, empties the list and returns -1
                	// instead of a partial list.
                	System.out.println
						(ErrorMsgManager.getLocalizedString
							(JeusMessage_WebContainer5_4._5670, new Object [] {listFile, e}));
                	compileList.clear();	
                	return -1;
                } finally {
                    if (reader != null) {
                        try {
                            reader.close() ;
                        } catch (Exception ignore) {
                        }
                    }
                }

		
		return compileList.size() ;
	}

	/**
	 * @return number of processed entries
	 */
	int preCompile(int totalCount, int countStart, Vector successList, Vector failList, boolean samename) {

		// Formats a fraction as a whole percentage, e.g. 0.75 becomes "75%".
		DecimalFormat numFormat = new DecimalFormat("###%") ;
		
		ClassLoader prev = Thread.currentThread().getContextClassLoader();
		
		// Pages are compiled with the context's own class loader as the thread's loader; the
		// previous one is restored after the loop.
		Thread.currentThread().setContextClassLoader(getContextLoader());

		int size = compileList.size() ;
		String uri ;

		for (int i = 0; i < size; i++) {
			uri = null ;
			String countStat = null;
			try {
				uri = (String) compileList.elementAt (i) ;
				// countStart lets progress run across several calls: with countStart 10, i 4 and
				// totalCount 20, 15/20 shows "75%".
				double percent = (double)(countStart+i+1)/totalCount;
				countStat = " [" + numFormat.format(percent) + "]" ;
				System.out.print
					(ErrorMsgManager.getLocalizedString
						(JeusMessage_WebContainer5_4._5660,
							new String [] {getContextName(), uri}));

				String ctxPath = getContextPath() ;
				// The root context path "/" becomes "" so that joining it with a URI like "/a.jsp"
				// gives "/a.jsp" and not "//a.jsp".
				if(ctxPath.equals("/"))
					ctxPath = "" ;
				CompileRequest compileRequest = new CompileRequest
					(getVirtualHost().getContextGroup(), this, ctxPath + uri) ;
				// Resolving the path through the context fills in the request's servlet path,
				// which is read next.
				getServletByPath (compileRequest, true) ;

				String jspuri = compileRequest.getServletPath() ;

				String jspName = jspuri;
				// With case-insensitive file names the wrapper is registered under a lower-cased
				// name, unless samename is set.
				if (JspServletWrapper.FILENAME_IGNORECASE && !samename) {
					jspName = jspuri.toLowerCase();
				}
				JspServletWrapper wrapper = servletManager.addJsp (jspName, jspuri, null, samename) ;

				// Wrapper를 compile할 때 CompileRequest를 ServletRequest로 사용한다.
				wrapper.batchCompile(compileRequest) ;

				successList.add (uri) ;

				System.out.println(" OK "+countStat);
			}
			catch(Throwable t) {
				System.out.println(" FAIL "+countStat);
				if(t instanceof JspCompileException) {
					System.out.println(t.getMessage()) ;
				}
				else {
					t.printStackTrace(System.out) ;
					if(t instanceof ServletException) {
						System.out.println("[RootCause] : ") ;
						Throwable tt = ((ServletException)t).getRootCause() ;
						if(tt != null)
							tt.printStackTrace(System.out) ;
					}
				}
				failList.add (uri) ;
				if (BatchCompiler.EXIT_ON_ERROR)
					System.exit(1) ;
			}
		}
		
		Thread.currentThread().setContextClassLoader(prev);
		// Returns the number of entries attempted, counting failures as well as successes.
		return size ;
	}
}
