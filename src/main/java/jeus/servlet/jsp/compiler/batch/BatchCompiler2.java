/*
 * Precompiles the JSP pages of a web application from the command line. main builds the instance,
 * whose constructor requires the home bootstrap property and a container check. parseArgs turns
 * the options into a normal, war or map CompileTarget. configure then builds an in-memory
 * container descriptor holding one context whose document base is the target's context root,
 * starts the container through CompileManager and hands the target to startCompile. A failure at
 * any stage prints a trace and ends the process with status 1, and success ends it with status 0.
 */
package jeus.servlet.jsp.compiler.batch;

import java.io.File;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.logging.Level;

import jeus.servlet.common.WebContainerVersionInfo;
import jeus.servlet.deployment.ConfigUtil;
import jeus.servlet.deployment.StartingException;
import jeus.servlet.deployment.WebContainer;
import jeus.servlet.deployment.descriptor.ContextDescriptor;
import jeus.servlet.deployment.descriptor.ContextGroupDescriptor;
import jeus.servlet.deployment.descriptor.DescriptorException;
import jeus.servlet.deployment.descriptor.VirtualHostDescriptor;
import jeus.servlet.deployment.descriptor.WebAppDescriptor;
import jeus.servlet.deployment.descriptor.bind.WebMainDescriptorJB;
import jeus.util.ErrorMsgManager;
import jeus.util.JeusBootstrapProperties;
import jeus.util.logging.JeusLogger;

public class BatchCompiler2 {
	/**
	 * Engine name passed to CompileManager.initConstants when configure builds the compiler.
	 */
	private String	engineName = "precompile_servlet_engine1" ;
	private String	classpath = null ;
	private String	compileopt = null ;
	private boolean verboseMode = false ;
	private CompileManager		compiler = null ;
	/**
	 * Set only by parseArgs, so parseArgs must run before configure, which dereferences it
	 * throughout.
	 */
	private CompileTarget 	target ;

	/**
	 * Only main creates an instance; it fails with error 2110 when the home directory property is
	 * unset, before any argument is read.
	 */
	private BatchCompiler2() throws jeus.servlet.deployment.StartingException {
		
		if (JeusBootstrapProperties.JEUS_HOME == null) {
			throw new StartingException(2110);
		}
		
		WebContainer.check();
	}


    public void configure() throws jeus.servlet.deployment.StartingException,Throwable {

		compiler = new CompileManager();
		compiler.initConstants(engineName , true , false) ;
		// The container descriptor is built in code below and supplied through
		// setWebContainerDescriptor before the container starts.
		compiler.setConfigByXML(false) ;

		WebMainDescriptorJB   		desc     = new WebMainDescriptorJB();
		ContextGroupDescriptor 		grpDesc = new ContextGroupDescriptor();
		ContextDescriptor 			ctxDesc = new ContextDescriptor();
		// The web application descriptor is read from the absolute context root that parseArgs
		// stored in the target.
		WebAppDescriptor			webAppDesc = ConfigUtil.readWebAppDescriptor(target.ctxroot, false);
		// These entries become the group's JSP configuration, so compiled classes and work files
		// go to the directories the target chose.
		Hashtable					jspConf = new Hashtable() ;
		// Used to split the -classpath value, so the list must use the platform separator, ':' on
		// Unix or ';' on Windows.
		String						ps = System.getProperty("path.separator") ;
		
		jspConf.put ("CompileOutputDir", target.getCompileOutputDir()) ;
		jspConf.put ("JspWorkDir", target.getJspWorkDir()) ;
		// Indicate that container is running in webadmin.
		jspConf.put ("jeus.servlet.jsp.precompile.webadmin", new Boolean(true)) ;

		if (compileopt != null) {
			jspConf.put ("CompileOption",compileopt) ;
		}

		String contextName = "PreCompileContext" ;
		try {
			desc.setSecuritySwitch (false) ;
			// Verbose mode lets every container message through at FINEST; otherwise only warnings
			// and worse are logged during compilation.
			JeusLogger l=(JeusLogger)JeusLogger.getLogger("jeus.servlet") ;
			if (verboseMode)
				l.setLevel(Level.FINEST);
			else
				l.setLevel(Level.WARNING);
			// This group name is replaced by the setGroupName call below, so the group ends up as
			// PreCompileContextGroup, the same key used in addContextGroupDescriptor.
			grpDesc.setGroupName("precompile") ;
			grpDesc.setJspConfig (jspConf) ;
			ctxDesc.setContextName (contextName) ;

			String ctxpath = null ;
			grpDesc.setGroupName("PreCompileContextGroup") ;
			ctxpath = "/PreCompileContext" ;

			ctxDesc.setContextPath (ctxpath) ;
			ctxDesc.setDocBase (target.getContextRoot()) ;
			ctxDesc.setWebAppDescriptor(webAppDesc);

			// Each classpath entry gets a trailing file separator before being added to the
			// context, e.g. "/lib/a:/lib/b" on Unix becomes "/lib/a/" and "/lib/b/".
			if (classpath != null) {
				StringTokenizer tokenizer = new StringTokenizer (classpath, ps) ;
				while (tokenizer.hasMoreElements()) {
					String p= tokenizer.nextToken() ;
					if (!p.endsWith(File.separator))
						p = p + File.separator ;

					ctxDesc.addAddedClassPath (p) ;
				}

			}

			// The single precompile context is attached to the group's default virtual host,
			// making it reachable under /PreCompileContext.
			VirtualHostDescriptor vhostDesc = grpDesc.getDefaultVirtualHostDescriptor() ;
			vhostDesc.addContextDescriptor (ctxDesc) ;
			desc.addContextGroupDescriptor ("PreCompileContextGroup", grpDesc) ;
		}
		catch(DescriptorException de) {
			// Wrapped as error 2809 so main reports it through its localized-message branch.
			throw new StartingException (2809, de) ;
		}

		compiler.setWebContainerDescriptor(desc) ;
		// The container must be running before startCompile, because compilation resolves pages
		// through the context it creates.
		compiler.startContainer(true) ;

		File 	jeusTagwork 	= new File (target.getJspWorkDir()+"/jeus_tagwork");

		if (!jeusTagwork.exists())
			jeusTagwork.mkdirs();

		try {
			// The target receives a back-reference to this compiler before start; finish runs in
			// the finally block even when startCompile throws.
			target.batchCompiler2 = this;
			target.start();
			compiler.startCompile (target) ;
		} finally {
			target.finish();
		}
	}

	/**
	 * Releases the compiler's class loaders and drops the compiler reference; calling configure
	 * again afterwards would build a new CompileManager.
	 */
	public void destroy() {
		compiler.getClassLoadManager().destroy() ;
		compiler = null ;
		System.gc() ;
	}


	/**
	 * An empty array is ignored, because main has already exited through printUsage in that case.
	 * Every option that takes a value consumes the next argument and exits with status 1 if none
	 * follows. Unrecognised options are skipped silently, and -h or -v end the process at once,
	 * even in the middle of parsing.
	 */
	public void parseArgs (String[] args) throws jeus.servlet.deployment.StartingException {
		if(args.length > 0) {
			String 	ctxroot = null ;
			String	srcdir = null ;
			String	workdir = null ;
			String	outdir = null ;
			String	mapdir = null ;
			String	mode = null ;
			String	outwar = null ;

			for (int i = 0; i < args.length; i++) {
				if (args[i].equals("-mode")) {
					// The pre-increment moves onto the value; reaching args.length means the
					// option was the last argument.
					if (++i == args.length) {
						exit("no value specified for -mode");
					}
					if (args[i].equalsIgnoreCase("normal")) {
						mode = "normal";
					} else if (args[i].equalsIgnoreCase("war")) {
						mode = "war";
					} else if (args[i].equalsIgnoreCase("map")) {
						mode = "map";
					} else {
						exit("invalid -mode value : " + args[i]);
					}
				} else if (args[i].equals("-ctxroot")) {
					if (++i == args.length) {
						exit("no value specified for -ctxroot");
					}
					ctxroot = args[i];
				} else if (args[i].equals("-q")) {
					// A static flag read by CompileContext.preCompile, which then ends the process
					// on the first page that fails.
					BatchCompiler.EXIT_ON_ERROR = true;
				} else if (args[i].equals("-verbose")) {
					verboseMode = true;
				} else if (args[i].equals("-srcdir")) {
					if (++i == args.length) {
						exit("no value specified for -srcdir");
					}
					srcdir = args[i];
				} else if (args[i].equals("-mapdir")) {
					if (++i == args.length) {
						exit("no value specified for -mapdir");
					}
					mapdir = args[i];
				} else if (args[i].equals("-workdir")) {
					if (++i == args.length) {
						exit("no value specified for -workdir");
					}
					workdir = args[i];
				} else if (args[i].equals("-outdir")) {
					if (++i == args.length) {
						exit("no value specified for -outdir");
					}
					outdir = args[i];
				} else if (args[i].equals("-outwar")) {
					if (++i == args.length) {
						exit("no value specified for -outwar");
					}
					outwar = args[i];
				} else if (args[i].equals("-classpath")) {
					if(++i == args.length){
						exit ("no value specified for -classpath");
					}
					classpath = args[i];
				}
				else if (args[i].equals("-co")) {
					if(++i == args.length){
						exit("no value specified for -co");
					}
					compileopt = args[i];
					// Commas stand in for spaces so several javac options fit in one argument:
					// "-g,-nowarn" becomes "-g -nowarn".
					compileopt = compileopt.replace(',', ' ');
				}
				else if	(args[i].equals("-h") || args[i].equals("-?") || args[i].equals("-help"))
					printUsage();
				else if	(args[i].equals("-v") || args[i].equals("-ver") || args[i].equals("-version"))
					printVersion();
			}

			// The context root is the only required option and must exist on disk.
			if (ctxroot == null || ctxroot.trim().equals(""))
				exit("invalid ctxroot value") ;
			if (!new File(ctxroot).exists())
				exit("ctxroot does not exist") ;
			
			// The path is made absolute, and one trailing slash or backslash is removed:
			// "/web/app/" becomes "/web/app".
			ctxroot = new File(ctxroot).getAbsolutePath() ;
			if(ctxroot.endsWith("/") || ctxroot.endsWith("\\")){
				ctxroot = ctxroot.substring(0,ctxroot.length()-1) ;
			}
			// An omitted srcdir means the whole context root, and backslashes become slashes:
			// "\jsp\a.jsp" becomes "/jsp/a.jsp".
			if (srcdir == null)
				srcdir = "/";
			else
				srcdir = srcdir.replace('\\', '/');
				
			// A null work or output directory is passed unchanged so the target can choose its own
			// default.
			if (workdir != null)
				workdir = new File(workdir).getAbsolutePath() ;
			
			if (outdir != null)
				outdir = new File(outdir).getAbsolutePath() ;
			
			// outwar is used only by the war target and mapdir only by the map target; the other
			// modes receive neither.
			if ("normal".equals(mode)) {
				target = new NormalCompileTarget(ctxroot, srcdir, workdir, outdir);
			} else if ("war".equals(mode)) {
				target = new WarCompileTarget(ctxroot, outwar);
			} else if ("map".equals(mode)) {
				target = new MapCompileTarget(ctxroot, srcdir, workdir, outdir, mapdir);
			} else {
				// exit ends the process, so initTarget below is never reached with a null target.
				exit("unknown -mode option");
			}

			target.initTarget();
		}
	}
	
	/**
	 * Prints the message between blank lines and ends the process with status 1; it never returns
	 * normally.
	 */
	private void exit(String msg) {
		System.out.println();
		System.out.println(msg);
		System.out.println();
		System.exit(1) ;
	}

    /**
     * Ends the process with status 0 after printing, so asking for help stops any further parsing
     * or compilation.
     */
    private static void printUsage() {
        System.out.println("JEUS Web Container version: " + WebContainerVersionInfo.VERSION);
		System.out.println("jspc2 -mode {normal|war|map}") ;
		System.out.println("      -ctxroot {<ctxroot>|<war file path>}") ;
		System.out.println("      [-outwar <output war filename>]") ;
		System.out.println("      [-srcdir <srcdir or srcfile>] [-workdir <working directory>]") ;
		System.out.println("      [-outdir <output directory>] [-mapdir <directory of jeus_jspmap.xml>]") ;
		System.out.println("      [-q] [-co \"javac options\"] [-verbose]" ) ;
		System.out.println("      [-classpath <extra classpath>]") ;
		System.out.println("") ;
		System.out.println("  * -mode normal") ;
		System.out.println("    > pre-compile the jsp file(s) of corresponding context") ;
		System.out.println("    > if -srcdir is omitted, entire jsp files within <ctxroot> will ") ;
		System.out.println("      be pre-compiled. <srcdir or srcfile> is relative path of <ctxroot>") ;
		System.out.println("      starting with '/'") ;
		System.out.println("    > -mapdir option is not used") ;
		System.out.println("    > if -workdir is omitted, <ctxroot>/WEB-INF/.warjspwork will be default") ;
		System.out.println("    > if -outdir is omitted, <ctxroot>/WEB-INF/.warjspwork will be default") ;
		System.out.println("    > -outwar option is not used") ;
		System.out.println("") ;
		System.out.println("  * -mode war") ;
		System.out.println("    > pre-compile the jsp file(s) of corresponding war file") ;
		System.out.println("    > if -outwar is omitted, \"./jspcout.war\" will be a default file name") ;
		System.out.println("    > -srcdir option is not used") ;
		System.out.println("    > -mapdir option is not used") ;
		System.out.println("    > -workdir option is not used") ;
		System.out.println("    > -outdir option is not used") ;
		System.out.println("") ;
		System.out.println("  * -mode map") ;
		System.out.println("    > pre-compile the jsp file(s) of corresponding context and") ;
		System.out.println("      generate servlet-mapping table (jeus_jspmap.xml)") ;
		System.out.println("    > if -srcdir is omitted, entire jsp files within <ctxroot> will ") ;
		System.out.println("      be pre-compiled. <srcdir or srcfile> is relative path of <ctxroot>") ;
		System.out.println("      starting with '/'") ;
		System.out.println("    > if -mapdir is omitted, <ctxroot>/WEB-INF will be a default map directory") ;
		System.out.println("    > if -workdir is omitted, <ctxroot>/WEB-INF/classes will be default") ;
		System.out.println("      working directory") ;
		System.out.println("    > if -outdir is omitted, <ctxroot>/WEB-INF/classes will be default") ;
		System.out.println("      output directory") ;
		System.out.println("    > -outwar option is not used") ;
		System.out.println("") ;
		System.out.println("  * common options") ;
		System.out.println("    -classpath <extra classpath> : extra classpath separated") ;
		System.out.println("        by ';'(Windows) or ':' (Unix)") ;
		System.out.println("    -q  : stop compilation on compile error") ;
		System.out.println("    -co : extra javac compile option. space must be replaced by ','") ;
		System.out.println("    -verbose : verbose mode") ;
		System.out.println("    -h  : this message") ;
		System.out.println("    -v  : version information") ;
		System.exit(0);
    }

    private static void printVersion() {
        System.out.println("JEUS Web Container version: " + WebContainerVersionInfo.VERSION);
		System.exit(0);
    }


	public static void main (String[] args) {
	    BatchCompiler2 batchCompiler = null;
		
		// With no arguments the usage text is printed and the process ends with status 0.
		if ((args.length == 0)||(args[0] == null)) {
			printUsage();
		}
		
		// Initialised first so that the localized messages printed by later stages can be
		// resolved.
		ErrorMsgManager.init();
		try {
			batchCompiler = new BatchCompiler2();
		} catch(jeus.servlet.deployment.StartingException se) { // JEUS error msg
			se.printStackTrace();
			System.exit(1);
		}
		
		try {
			batchCompiler.parseArgs(args);
		} catch (jeus.servlet.deployment.StartingException se) { // JEUS error msg
			se.printStackTrace(System.out) ;
			System.exit(1);
		} catch (Throwable t) {
			t.printStackTrace(System.out) ;
			System.exit(1);
		}

		try {
			batchCompiler.configure();
		} catch (StartingException se) { // JEUS error msg
			// A startup failure prints its localized message, its trace and, if present, the trace
			// of its cause.
			System.out.println(
				ErrorMsgManager.getLocalizedString(se)) ;
				se.printStackTrace(System.out) ;
			Throwable rootCause = se.getCause() ;
			if (rootCause != null)
				rootCause.printStackTrace(System.out) ;
			System.exit(1) ;
		} catch (CompileFailedException ce) {
			// already msg printed
			System.exit(1) ;
		} catch (Throwable t) {
			t.printStackTrace(System.out) ;
			System.exit(1);
		}
		
		// Reached only when configure returns normally.
		System.exit(0);
	}
}
