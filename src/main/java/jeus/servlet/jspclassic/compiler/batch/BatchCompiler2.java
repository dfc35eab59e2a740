/*
 * Command-line precompiler for JSP pages. main first builds the instance, whose constructor checks
 * the install environment. It then calls parseArgs, which sets the classpath, compile-option and
 * verbose fields and picks a CompileTarget from -mode. Last it calls configure, which builds an
 * in-memory container descriptor holding one context rooted at the target's context root, starts
 * the container through CompileManager, and runs target.start, startCompile and target.finish in
 * turn. configure reads target, so parseArgs must run first; failure paths print to stdout and
 * call System.exit(1), and a full run ends with System.exit(0).
 */
package jeus.servlet.jspclassic.compiler.batch;

import java.io.File;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

import jeus.servlet.common.WebContainerVersionInfo;
import jeus.servlet.deployment.StartingException;
import jeus.servlet.deployment.WebContainer;
import jeus.servlet.deployment.descriptor.ContextDescriptor;
import jeus.servlet.deployment.descriptor.ContextGroupDescriptor;
import jeus.servlet.deployment.descriptor.DescriptorException;
import jeus.servlet.deployment.descriptor.LoggerDescriptor;
import jeus.servlet.deployment.descriptor.VirtualHostDescriptor;
import jeus.servlet.deployment.descriptor.WebAppDescriptor;
import jeus.servlet.deployment.descriptor.WebContainerDescriptor;
import jeus.util.ErrorMsgManager;
import jeus.util.JeusProperties;

public class BatchCompiler2 {
	/**
	 * Engine name handed to CompileManager.initConstants in configure.
	 */
	private String engineName = "precompile_servlet_engine1";
	/**
	 * Extra classpath from -classpath; configure splits it on the platform path separator and adds
	 * each entry to the context's class path.
	 */
	private String classpath = null;
	/**
	 * javac options from -co, with commas already turned into spaces; stored under CompileOption
	 * only when set.
	 */
	private String compileopt = null;
	private boolean verboseMode = false;
	/**
	 * Created in configure and null until then.
	 */
	private CompileManager compiler = null;

	/**
	 * Chosen by -mode in parseArgs; configure uses it for the output, work and context-root
	 * directories and for the start, compile and finish steps.
	 */
	private CompileTarget target;

	//prevent from instantiation directly
	private BatchCompiler2() throws StartingException {
		if (JeusProperties.JEUS_HOME == null)
			throw new StartingException(2110);

		WebContainer.check();

		String servlet_home = System.getProperty("jeus.servlethome");
		if (servlet_home == null)
			throw new StartingException(2113);
	}

	/**
	 * Writes a web.xml-style mapping file: generateHeader opens the web-app element, generateMap
	 * adds one servlet and one servlet-mapping per compiled page, and generateFooter closes it, so
	 * the three must be called in that order for well-formed XML.
	 */
	private class JspMapper extends MapGenerator {
		private JspMapper(String contextPath, String fileName) throws IOException {
			super(contextPath, fileName);
		}

		@Override
		public void generateHeader() {
			writer.println("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
			writer.println();
			writer.println("<!DOCTYPE web-app PUBLIC '-//Sun Microsystems, Inc.//DTD Web Application 2.2//EN' 'file:///D:/Jeus/config/dtds/web-app_2_3.dtd'>");
			writer.println();
			writer.println("<web-app>");
		}

		@Override
		public void generateMap(Vector successList) {
			// A null or empty list writes nothing, leaving only the header and footer.
			if (successList == null || successList.size() == 0)
				return;

			Enumeration enumeration = successList.elements();
			while (enumeration.hasMoreElements()) {
				String urlpattern = (String) enumeration.nextElement();
				// Each entry must start with '/' and contain '.jsp'; if '.jsp' is absent, pos is
				// -1 and substring throws. Example: "/admin/login.jsp" gives pos 12, substring(1,
				// 12) is "admin/login", and the name becomes "admin.login", used as both
				// servlet-name and servlet-class.
				int pos = urlpattern.lastIndexOf(".jsp");
				String servletName = urlpattern.substring(1, pos); // trim "/" and ".jsp"
				servletName = servletName.replace('/', '.');

				writer.println("<servlet>");
				writer.println("  <servlet-name>" + servletName + "</servlet-name>");
				writer.println("  <servlet-class>" + servletName + "</servlet-class>");
				writer.println("</servlet>");

				writer.println("<servlet-mapping>");
				writer.println("  <servlet-name>" + servletName + "</servlet-name>");
				writer.println("  <url-pattern>" + urlpattern + "</url-pattern>");
				writer.println("</servlet-mapping>");
			}
			return;
		}

		@Override
		public void generateFooter() {
			writer.println("</web-app>");
		}
	}

	/**
	 * Builds the tree WebContainerDescriptor, ContextGroupDescriptor, default virtual host and one
	 * ContextDescriptor, hands it to the compiler, starts the container and then compiles;
	 * parseArgs must have set target beforehand.
	 */
	public void configure() throws StartingException {
		compiler = new CompileManager();
		compiler.initConstants(engineName, true, false);
		compiler.setConfigByXML(false);

		WebContainerDescriptor desc = new WebContainerDescriptor();
		ContextGroupDescriptor grpDesc = new ContextGroupDescriptor();
		ContextDescriptor ctxDesc = new ContextDescriptor();
		LoggerDescriptor logDesc = new LoggerDescriptor();
		WebAppDescriptor webAppDesc = new WebAppDescriptor();
		// JSP settings for the group: output and work directories come from the target, and the
		// precompile flag is fixed to true.
		Hashtable jspConf = new Hashtable();
		String ps = System.getProperty("path.separator");
		jspConf.put("CompileOutputDir", target.getCompileOutputDir());
		jspConf.put("JspWorkDir", target.getJspWorkDir());
		jspConf.put("jeus.servlet.jsp.precompile.webadmin", new Boolean(true));
		if (compileopt != null) {
			jspConf.put("CompileOption", compileopt);
		}

		String contextName = "PreCompileContext";
		try {
			desc.setSecuritySwitch(false);
			// With -verbose the group's error log level becomes "test"; otherwise the descriptor's
			// own setting stays.
			if (verboseMode)
				logDesc.setErrorLogLevel("test");
			grpDesc.setLoggingDescriptor(logDesc);
			grpDesc.setGroupName("precompile");
			grpDesc.setGroupDocBase("");
			grpDesc.setServletHome(JeusProperties.JEUS_HOME);
			grpDesc.setJspConfig(jspConf);
			ctxDesc.setContextName(contextName);

			// add context
			String ctxpath = null;
			// This name replaces the one set a few lines above and matches the key passed to
			// addContextGroupDescriptor below.
			grpDesc.setGroupName("PreCompileContextGroup");
			grpDesc.setGroupDocBase("");
			// Mounting at "/" makes request paths equal page paths; CompileContext.preCompile
			// turns this path into an empty prefix so URIs do not start with "//".
			ctxpath = "/";
			ctxDesc.setContextPath(ctxpath);
			ctxDesc.setDocBase(target.getContextRoot());
			grpDesc.setInitDefaultContext(true);
			ctxDesc.setWebAppDescriptor(webAppDesc);
			if (classpath != null) {
				// Example on Unix: "lib:ext/" adds "lib/" and "ext/", since each entry gets a
				// trailing File.separator when it lacks one.
				StringTokenizer tokenizer = new StringTokenizer(classpath, ps);
				while (tokenizer.hasMoreElements()) {
					String p = tokenizer.nextToken();
					if (p.endsWith(File.separator) == false)
						p = p + File.separator;
					ctxDesc.addAddedClassPath(p);
				}
			}

			// The single context is attached to the group's default virtual host.
			VirtualHostDescriptor vhostDesc = grpDesc.getDefaultVirtualHostDescriptor();
			vhostDesc.addContextDescriptor(ctxDesc);

			desc.addContextGroupDescriptor("PreCompileContextGroup", grpDesc);
		} catch (DescriptorException de) {
			throw new StartingException(2809, de);
		}

		compiler.setWebContainerDescriptor(desc);

		// Started before the compile steps below, which run against this container.
		compiler.startContainer(true);

		// Failures in start, compile or finish are printed to stdout and end the JVM with
		// status 1.
		try {
			// target.start runs before the compile and target.finish after it, so a throw in an
			// earlier step skips the later ones.
			target.start();
			compiler.startCompile(target);
			target.finish();
		} catch (Throwable t) {
			t.printStackTrace(System.out);
			System.exit(1);
		}
	}

	/**
	 * Reads options in one pass; an option that takes a value consumes the next argument and exits
	 * with status 1 when none is left. Unrecognised arguments are skipped silently. -h and -v
	 * print and end the JVM at once, so arguments after them are never read. With no arguments it
	 * returns without setting target.
	 */
	public void parseArgs(String[] args) throws StartingException {
		if (args.length <= 0)
			return;
		String ctxroot = null;
		String srcdir = null;
		String workdir = null;
		String outdir = null;
		String mapdir = null;
		String mode = null;
		String outwar = null;

		for (int i = 0; i < args.length; i++) {
			if (args[i].equals("-mode")) {
				i++;
				if (i == args.length)
					exit("no value specified for -mode");
				if (args[i].equalsIgnoreCase("normal"))
					mode = "normal";
				else if (args[i].equalsIgnoreCase("war"))
					mode = "war";
				else if (args[i].equalsIgnoreCase("map"))
					mode = "map";
				else
					exit("invalid -mode value : " + args[i]);
			} else if (args[i].equals("-ctxroot")) {
				i++;
				if (i == args.length)
					exit("no value specified for -ctxroot");
				ctxroot = args[i];
			} else if (args[i].equals("-q")) {
				// Static flag shared with CompileContext.preCompile, which ends the JVM at the
				// first failed page when it is set.
				BatchCompiler.EXIT_ON_ERROR = true;
			} else if (args[i].equals("-verbose")) {
				verboseMode = true;
			} else if (args[i].equals("-srcdir")) {
				i++;
				if (i == args.length)
					exit("no value specified for -srcdir");
				srcdir = args[i];
			} else if (args[i].equals("-mapdir")) {
				i++;
				if (i == args.length)
					exit("no value specified for -mapdir");
				mapdir = args[i];
			} else if (args[i].equals("-workdir")) {
				i++;
				if (i == args.length)
					exit("no value specified for -workdir");
				workdir = args[i];
			} else if (args[i].equals("-outdir")) {
				i++;
				if (i == args.length)
					exit("no value specified for -outdir");
				outdir = args[i];
			} else if (args[i].equals("-outwar")) {
				i++;
				if (i == args.length)
					exit("no value specified for -outwar");
				outwar = args[i];
			} else if (args[i].equals("-classpath")) {
				i++;
				if (i == args.length)
					exit("no value specified for -classpath");
				classpath = args[i];
			} else if (args[i].equals("-co")) {
				i++;
				if (i == args.length)
					exit("no value specified for -co");
				compileopt = args[i];
				// Example: "-g,-deprecation" becomes "-g -deprecation", so several javac options
				// can be passed as one argument.
				compileopt = compileopt.replace(',', ' ');
			} else if (args[i].equals("-h") || args[i].equals("-?") || args[i].equals("-help")) {
				printUsage();
			} else if (args[i].equals("-v") || args[i].equals("-ver") || args[i].equals("-version")) {
				printVersion();
			}
		}

		// check ctxroot
		if (ctxroot == null || ctxroot.trim().equals(""))
			exit("invalid ctxroot value");
		// The root is made absolute, then one trailing '/' or '\' that remains is removed.
		ctxroot = new File(ctxroot).getAbsolutePath();
		if (ctxroot.endsWith("/") || ctxroot.endsWith("\\"))
			ctxroot = ctxroot.substring(0, ctxroot.length() - 1);

		// check srcdir
		if (srcdir == null)
			srcdir = "/";
		else
			srcdir = srcdir.replace('\\', '/');

		// Above, a missing -srcdir means "/", the whole context, and backslashes become '/'. Work
		// and output directories become absolute only when given; otherwise they stay null and are
		// passed on as null.
		if (workdir != null)
			workdir = new File(workdir).getAbsolutePath();
		if (outdir != null)
			outdir = new File(outdir).getAbsolutePath();

		// war mode uses only ctxroot and outwar; normal and map also get srcdir, workdir and
		// outdir, and only map gets mapdir.
		if (mode.equals("normal"))
			target = new NormalCompileTarget(ctxroot, srcdir, workdir, outdir);
		else if (mode.equals("war"))
			target = new WarCompileTarget(ctxroot, outwar);
		else if (mode.equals("map"))
			target = new MapCompileTarget(ctxroot, srcdir, workdir, outdir, mapdir);
		else
			exit("unknown -mode option");
		// initTarget runs here, before configure reads the target's directories.
		target.initTarget();
	}

	/**
	 * Never returns, because System.exit(1) ends the JVM; this is why the checks in parseArgs can
	 * go on to read args[i] without an else.
	 */
	private void exit(String msg) {
		System.out.println();
		System.out.println(msg);
		System.out.println();
		System.exit(1);
	}

	/**
	 * Prints help and ends the JVM with status 0, so callers never continue past it.
	 */
	private static void printUsage() {
		System.out.println("JEUS Web Container version: " + WebContainerVersionInfo.VERSION);
		System.out.println("jspc2 -mode {normal|war|map}");
		System.out.println("      -ctxroot {<ctxroot>|<war file path>}");
		System.out.println("      [-outwar <output war filename>]");
		System.out.println("      [-srcdir <srcdir or srcfile>] [-workdir <working directory>]");
		System.out.println("      [-outdir <output directory>] [-mapdir <directory of jeus_jspmap.xml>]");
		System.out.println("      [-q] [-co \"javac options\"]");
		System.out.println("      [-classpath <extra classpath>]");
		System.out.println();
		System.out.println("  * -mode normal");
		System.out.println("    > pre-compile the jsp file(s) of corresponding context");
		System.out.println("    > if -srcdir is omitted, entire jsp files within <ctxroot> will ");
		System.out.println("      be pre-compiled. <srcdir or srcfile> is relative path of <ctxroot>");
		System.out.println("      starting with '/'");
		System.out.println("    > -mapdir option is not used");
		System.out.println("    > if -workdir is omitted, \"./jspwork\" will be a default working directory");
		System.out.println("    > if -outdir is omitted, \"./jspwork\" will be a default output directory");
		System.out.println("    > -outwar option is not used");
		System.out.println();
		System.out.println("  * -mode war");
		System.out.println("    > pre-compile the jsp file(s) of corresponding war file");
		System.out.println("    > if -outwar is omitted, \"./jspcout.war\" will be a default file name");
		System.out.println("    > -srcdir option is not used");
		System.out.println("    > -mapdir option is not used");
		System.out.println("    > -workdir option is not used");
		System.out.println("    > -outdir option is not used");
		System.out.println();
		System.out.println("  * -mode map");
		System.out.println("    > pre-compile the jsp file(s) of corresponding context and");
		System.out.println("      generate servlet-mapping table (jeus_jspmap.xml)");
		System.out.println("    > if -srcdir is omitted, entire jsp files within <ctxroot> will ");
		System.out.println("      be pre-compiled. <srcdir or srcfile> is relative path of <ctxroot>");
		System.out.println("      starting with '/'");
		System.out.println("    > if -mapdir is omitted, <ctxroot>/WEB-INF will be a default map directory");
		System.out.println("    > if -workdir is omitted, <ctxroot>/WEB-INF/classes will be a default");
		System.out.println("      working directory");
		System.out.println("    > if -outdir is omitted, <ctxroot>/WEB-INF/classes will be a default");
		System.out.println("      output directory");
		System.out.println("    > -outwar option is not used");
		System.out.println();
		System.out.println("  * common options");
		System.out.println("    -classpath <extra classpath> : extra classpath separated");
		System.out.println("        by ';'(Windows) or ':' (Unix)");
		System.out.println("    -q  : stop compilation on compile error");
		System.out.println("    -co : extra javac compile option. space must be replaced by ','");
		System.out.println("    -h  : this message");
		System.out.println("    -v  : version information");
		System.exit(0);
	}

	private static void printVersion() {
		System.out.println("JEUS Web Container version: " + WebContainerVersionInfo.VERSION);
		System.exit(0);
	}

	public static void main(String args[]) {
		BatchCompiler2 batchCompiler = null;

		// With no arguments, printUsage ends the run with status 0 before any setup.
		if (args.length == 0 || args[0] == null) {
			printUsage();
		}

		// Initialised before any localized message lookup below.
		ErrorMsgManager.init();

		try {
			batchCompiler = new BatchCompiler2();
		} catch (StartingException se) {
			System.out.println(ErrorMsgManager.getLocalizedString(2122));
			System.exit(1);
		}

		try {
			batchCompiler.parseArgs(args);
        } catch (StartingException se) {
			System.out.println(ErrorMsgManager.getLocalizedString(se));
			se.printStackTrace(System.out);
			// The wrapped root cause is printed as well, when there is one.
			Throwable rootCause = se.getRootCause();
			if (rootCause != null)
				rootCause.printStackTrace(System.out);
			System.out.println(ErrorMsgManager.getLocalizedString(2122));
			System.exit(1);
		} catch (Throwable t) {
			System.out.println(ErrorMsgManager.getLocalizedString(2122));
			t.printStackTrace(System.out);
			System.exit(1);
		}

		try {
			batchCompiler.configure();
		} catch (StartingException se) {
			System.out.println(ErrorMsgManager.getLocalizedString(se));
			se.printStackTrace(System.out);
			Throwable rootCause = se.getRootCause();
			if (rootCause != null)
				rootCause.printStackTrace(System.out);
			System.out.println(ErrorMsgManager.getLocalizedString(2122));
			System.exit(1);
		} catch (Throwable t) {
			System.out.println(ErrorMsgManager.getLocalizedString(2122));
			t.printStackTrace(System.out);
			System.exit(1);
		}

		// Reached only when configure returns; System.exit(0) ends the JVM even if the started
		// container still has threads alive.
		System.exit(0);
	}

}
