/*
 * Command-line JSP precompiler driver: main builds the object, parseArgs fills the option fields
 * from the argument array, and configure resolves and loads the web container XML configuration,
 * starts the container through a CompileManager and then compiles. The calls must run in that
 * order, because configure reads the fields that parseArgs sets. Failures print a localized
 * message and end the process with status 1. A CompileFailedException instead leaves an empty
 * marker file named jspc.failed in the working directory.
 */
package jeus.servlet.jsp.compiler.batch;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;

import jeus.servlet.common.WebContainerVersionInfo;
import jeus.servlet.deployment.ConfigUtil;
import jeus.servlet.deployment.StartingException;
import jeus.servlet.deployment.WebContainer;
import jeus.servlet.deployment.descriptor.WebContainerDescriptor;
import jeus.servlet.deployment.descriptor.bind.WebMainDescriptorJB;
import jeus.servlet.jsp.compiler.JavacJavaCompiler;
import jeus.servlet.jsp.compiler.JspCompileException;
import jeus.util.ErrorMsgManager;
import jeus.util.JeusBootstrapProperties;
import jeus.util.message.JeusMessage_WebContainer0;
import jeus.util.properties.JeusAppProperties;

public class BatchCompiler {
	public static final String WEBADMIN_CTXGRP_NAME = "classes";
	private boolean standaloneMode = false;
	private boolean multiEngineMode = false;
	private String configFile = null;
	private String engineName = null;
	private String contextGroupName = null;
	private String contextName = null;
	private String contextSubPath = null;
	private String listFile = null; // -l listfile
	private String classPaths = null;
	private String rootDir = null;
	private String outputDir = null;
	private String jspSource = null;
	/**
	 * Created in configure with the -co options; it holds CONFIG_DIR and drives both container
	 * start-up and compilation.
	 */
	private CompileManager compiler = null;
	/**
	 * Absolute form of "." taken at construction, such as "/work/." for a run from /work; it is
	 * the default for rootDir and outputDir.
	 */
	private String currentDirectory = null;
	private File source = null;
	private boolean compileWebAdmin = false;

	private static final String JSP_MAPS_JAVA_FILE = "WebAdminJsps.java";

	/**
	 * extra javac options given with -co
	 */
	private String compileOption;
	/**
	 * Set to true by -q; being static, it stays set for the rest of the JVM.
	 */
	public static boolean EXIT_ON_ERROR = false;

	/**
	 * Fails with code 2110 when JEUS_HOME is unset. The container check runs before any argument
	 * is parsed.
	 */
	public BatchCompiler() throws StartingException {
		if (JeusBootstrapProperties.JEUS_HOME == null) {
			throw new StartingException(2110);
		}
		WebContainer.check();
		File file = new File(".");
		currentDirectory = file.getAbsolutePath();
	}

	/**
	 * Must run after parseArgs. It initializes constants for the engine in standalone mode, finds
	 * the configuration file, loads the descriptor, starts the container and then picks the
	 * narrowest compile scope the options allow.
	 */
	public void configure() throws StartingException, Throwable {
		compiler = new CompileManager(compileOption);
		compiler.initConstants(engineName, standaloneMode, false);
		compiler.setConfigByXML(true);

		// CONFIG_DIR : define in initConstants
		String configPath = null;
		// With no config file, the path is CONFIG_DIR/WEBMain.xml. For example, a CONFIG_DIR of
		// /opt/conf gives /opt/conf/WEBMain.xml.
		if (configFile == null) {
			// default config path
			configPath = compiler.CONFIG_DIR + File.separator + "WEBMain.xml";
		} else {
			// check specified config file
			// relative path: add CONFIG_DIR in front of it
			// wrong path : stop engine
			File tmpConfigFile = new File(configFile);
			// An absolute path moves CONFIG_DIR to its parent, so /data/my.xml makes CONFIG_DIR
			// /data. A relative name is resolved under the existing CONFIG_DIR.
			if (tmpConfigFile.isAbsolute()) {
				// check the config file exists.
				if (!tmpConfigFile.exists())
					throw new StartingException(2115, new String[] { configFile });
				if (tmpConfigFile.isDirectory())
					throw new StartingException(2116, new String[] { configFile });
				// Absolute path
				// CONFIG_DIR is set to the config file(except filename) directory
				compiler.CONFIG_DIR = tmpConfigFile.getParent();
				configPath = configFile;
			} else {
				// relative file name
				configPath = compiler.CONFIG_DIR + File.separator + configFile;
			}
		}

		// Checked again whichever branch built the path: code 2115 means missing, and 2116 means
		// it is a directory.
		File tmpConfigPath = new File(configPath);
		if (!tmpConfigPath.exists())
			throw new StartingException(2115, new String[] { configPath });
		if (tmpConfigPath.isDirectory())
			throw new StartingException(2116, new String[] { configPath });

		compiler.setConfigFile(tmpConfigPath);

		// The default path loads the descriptor by engine name; an explicit file is parsed from
		// XML.
		WebContainerDescriptor desc;
		if (configFile == null)
			desc = WebMainDescriptorJB.getWebMainDescriptor(engineName);
		else
			desc = ConfigUtil.getWebContainerDescriptorFromXML(configPath);
		compiler.setWebContainerDescriptor(desc);
		// The container must be running before any startCompile call. The webadmin flag and the
		// optional group and context names are passed along.
		compiler.startContainer(compileWebAdmin, contextGroupName, contextName);

		// sub-path or listfile is only used when both group and context name are given
		if ((contextName != null) && (contextGroupName != null) && (contextSubPath != null)) {
			// When both -p and -l are given, the sub-path wins and the list file is ignored. The
			// PrintWriter cast picks this overload over the one that takes a File.
			compiler.startCompile(contextGroupName, contextName, (PrintWriter) null, contextSubPath);
		} else if ((contextName != null) && (contextGroupName != null) && (listFile != null)) {
			compiler.startCompile(contextGroupName, contextName, null, new File(listFile));
		} else if ((contextName != null) && (contextGroupName != null)) {
			compiler.startCompile(contextGroupName, contextName, null);
		} else if (contextGroupName != null) {
			// Only a group was given, so every context in that group is compiled. A context name
			// given without a group also lands in the final branch.
			compiler.startCompile(contextGroupName);
		} else {
			// Neither group nor context was given, so every context of the engine is compiled.
			compiler.startCompile();
		}
	}

	/**
	 * compile jsp maps files, WebAdminJsps.java in the classes directory.
	 */
	private void compileJspMapsFile() throws JspCompileException {
		// Both the classpath and the output directory are JEUS_HOME/classes. The source sits at
		// classes/jeus/tool/webadmin/init/WebAdminJsps.java.
		String classpath = JeusBootstrapProperties.JEUS_HOME + java.io.File.separator + "classes";
		String mapJava = classpath + java.io.File.separator + "jeus" + java.io.File.separator + "tool"
				+ java.io.File.separator + "webadmin" + java.io.File.separator + "init" + java.io.File.separator
				+ JSP_MAPS_JAVA_FILE;
		System.out.println("[BatchCompiler] compiling " + mapJava + "...");
		String fs = java.io.File.separator;
		JavacJavaCompiler compiler = null;
		// A separator that starts with "/" marks a Unix-style system. Otherwise only the first
		// classpath argument is wrapped in double quotes; the output directory is passed unquoted.
		if (fs.startsWith("/")) {
			compiler = new JavacJavaCompiler(classpath, null, classpath, JeusAppProperties.APP_COMPILER_OPTION,
					mapJava);
		} else {
			compiler = new JavacJavaCompiler("\"" + classpath + "\"", null, classpath,
					JeusAppProperties.APP_COMPILER_OPTION, mapJava); // add for dir with
																	// space
		}
		compiler.compile();
	}

	/**
	 * Any option that takes a value advances i and throws if the array ends first. Unrecognized
	 * arguments are skipped without error. -h and -v exit the process at once, so later arguments
	 * are never read.
	 */
	public void parseArgs(String args[]) throws StartingException {
		String arg = null;
		String argName = null;
		String argValue = null;

		// An empty array returns before the engine-name check.
		if (args.length <= 0) {
			return;
		}
		for (int i = 0; i < args.length; i++) {
			if (args[i].equals("-webadmin")) {
				this.compileWebAdmin = true;
			} else if (args[i].equals("-q")) {
				EXIT_ON_ERROR = true;
			} else if (args[i].equals("-e")) {
				i++;
				if (i == args.length) {
					throw new StartingException(2118);
				}
				engineName = args[i];
			} else if (args[i].equals("-g")) {
				i++;
				if (i == args.length) {
					throw new StartingException("no context group name");
				}
				contextGroupName = args[i];
			} else if (args[i].equals("-c")) {
				i++;
				if (i == args.length) {
					throw new StartingException("no context name");
				}
				contextName = args[i];
			} else if (args[i].equals("-p")) {
				i++;
				if (i == args.length) {
					throw new StartingException("no sub-path");
				}
				// The sub-path is relative to the context root and must be written with a leading
				// slash, for example /admin.
				if (!args[i].startsWith("/")) {
					throw new StartingException("-p path must start with '/'");
				}
				contextSubPath = args[i];
			} else if (args[i].equals("-l")) {
				i++;
				if (i == args.length) {
					throw new StartingException("no listfile");
				}
				listFile = args[i];
			} else if (args[i].equals("-k")) {
				i++;
				if (i == args.length) {
					throw new StartingException("no classpaths");
				}
				classPaths = args[i];
			} else if (args[i].equals("-r")) {
				i++;
				if (i == args.length) {
					throw new StartingException("no rootdir");
				}
				rootDir = args[i];
			} else if (args[i].equals("-d")) {
				i++;
				if (i == args.length) {
					throw new StartingException("no outdir");
				}
				outputDir = args[i];
			} else if (args[i].equals("-co")) {
				// -co "-iiop,-l"
				i++;
				if (i == args.length) {
					throw new StartingException("no extra compile option");
				}
				// For example, -co "-g,-nowarn" is stored as "-g -nowarn".
				this.compileOption = args[i];
				// each ',' in the string stands for a space.
				this.compileOption = this.compileOption.replace(',', ' ');
			} else if (args[i].equals("-s")) {
				i++;
				if (i == args.length) {
					throw new StartingException("no jsp_source");
				}
				jspSource = args[i];
			} else if (args[i].equals("-h") || args[i].equals("-?") || args[i].equals("-help")) {
				printUsage();
			} else if (args[i].equals("-v") || args[i].equals("-ver") || args[i].equals("-version")) {
				printVersion();
			}
		}

		// Applied after the loop, so -e may appear anywhere in the arguments.
		if (this.engineName == null)
			throw new StartingException("-e engine_name required");

		// Applied after the loop, so -webadmin overrides -s, -r and -d whatever their order. Root
		// and output both become JEUS_HOME/classes/ with a trailing separator.
		if (compileWebAdmin) {
			jspSource = "/jeus/tool/webadmin/jsps";
			rootDir = JeusBootstrapProperties.JEUS_HOME + File.separator + "classes" + File.separator;
			outputDir = JeusBootstrapProperties.JEUS_HOME + File.separator + "classes" + File.separator;
		}

		if (jspSource == null && engineName == null) {
			throw new StartingException(2810);
		}

		// rootdir and outdir default to the current directory
		if (jspSource != null) {
			// The JSP source must be rooted at "/", and error 2811 reports the separator. Unset
			// root and output directories then fall back to the working directory.
			if (!jspSource.startsWith("/")) {
				throw new StartingException(2811, File.separator);
			}
			if (rootDir == null) {
				rootDir = currentDirectory;
			}
			if (outputDir == null) {
				outputDir = currentDirectory;
			}
		}
		// general jspc must be standalone mode.
		setContainerMode("true");
	}

	/**
	 * Only the exact string "true" sets standalone mode, and nothing here ever clears it. The
	 * default engine name is used only when none was set.
	 */
	private void setContainerMode(String mode) throws StartingException {
		if (mode != null && mode.equals("true")) {
			this.standaloneMode = true;
		}

		if (engineName == null) {
			engineName = "precompile_servlet_engine1";
		}
	}

	/**
	 * Ends the JVM with status 0 after printing, so a caller never continues past this call.
	 */
	private static void printUsage() {
		System.out.println("JEUS Web Container version: " + WebContainerVersionInfo.VERSION);
		System.out.println("jspc -e engine_name [-g grpname [-c ctxname [-p path | -l listfile]]] ");
		System.out.println("     [-q] [-co \"javac options\"]");
		System.out.println("  * pre-compile the jsp files of context ctxname of contextGroup grpname");
		System.out.println("  * if path omitted, entire jsp file of ctxname will be pre-compiled");
		System.out.println("  * if ctxname omitted, entire contexts of grpname will be pre-compiled");
		System.out.println("  * if ctxname and grpname omitted, entire contexts of engine_name will ");
		System.out.println("  * be pre-compiled");
		System.out.println("    -e                servlet engine name");
		System.out.println("    -g                context group name to compile");
		System.out.println("    -c                context name to compile");
		System.out.println("    -p                context relative path to compile " + "(must start with '/')");
		System.out.println("    -l                filename of jsp file list to compile");
		System.out.println("    -q                stop compilation on compile error");
		System.out.println("    -co               extra javac compile option. space must be replaced by ','");
		System.out.println("    -h                this message");
		System.out.println("    -v                version information");
		System.exit(0);
	}

	/**
	 * Also exits with status 0, so combining -v with other options ends the run without compiling.
	 */
	private static void printVersion() {
		System.out.println("JEUS Web Container version: " + WebContainerVersionInfo.VERSION);
		System.exit(0);
	}

	public static void main(String[] args) throws StartingException {
		BatchCompiler batchCompiler = null;
		// With no arguments, printUsage exits before any initialization.
		if (args.length == 0 || args[0] == null) {
			printUsage();
		}
		// Error messages are initialized first, because every catch block below looks up localized
		// strings.
		ErrorMsgManager.init();
		try {
			batchCompiler = new BatchCompiler();
		} catch (StartingException se) {
			System.out.println(ErrorMsgManager.getLocalizedString(JeusMessage_WebContainer0._1222));
			se.printStackTrace();
			System.exit(1);
		}
		// A parse failure prints the stack trace before the generic message, and both go to
		// standard output.
		try {
			batchCompiler.parseArgs(args);
		} catch (StartingException se) {
			se.printStackTrace(System.out);
			System.out.println(ErrorMsgManager.getLocalizedString(JeusMessage_WebContainer0._1222));
			System.exit(1);
		} catch (Throwable t) {
			System.out.println(ErrorMsgManager.getLocalizedString(JeusMessage_WebContainer0._1222));
			t.printStackTrace(System.out);
			System.exit(1);
		}
		try {
			// For a StartingException, the localized message, the exception and its root cause,
			// when present, are all printed before exiting with 1.
			batchCompiler.configure();
		} catch (StartingException se) {
			System.out.println(ErrorMsgManager.getLocalizedString(se));
			se.printStackTrace(System.out);
			Throwable rootCause = se.getCause();
			if (rootCause != null)
				rootCause.printStackTrace(System.out);
			System.out.println(ErrorMsgManager.getLocalizedString(JeusMessage_WebContainer0._1222));
			System.exit(1);
		} catch (CompileFailedException ce) {
			try {
				// The empty marker file lets calling scripts detect compile errors apart from the
				// exit code. A failure to create it is ignored, and the process still exits with
				// 1.
				new File("jspc.failed").createNewFile();
			} catch (IOException ie) {
			}
			System.exit(1);
		} catch (Throwable t) {
			System.out.println(ErrorMsgManager.getLocalizedString(JeusMessage_WebContainer0._1222));
			t.printStackTrace(System.out);
			System.exit(1);
		}
		System.exit(0);
	}
}
