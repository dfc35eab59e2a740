/*
 * Precompiles the JSP pages of a web container from the command line. main creates a
 * BatchCompiler, whose constructor checks the environment; parseArgs then fills the option fields,
 * and configure runs the compile through a CompileManager. Given -s, configureNoXML builds a
 * one-group, one-context container descriptor in memory. Otherwise the descriptor is read from a
 * WEBMain.xml or WEBMain.conf file, and the startCompile overload is picked by which of group,
 * context, sub-path and list file were given. In webadmin mode, the output is Java source for a
 * WebAdminJsps class, which is then compiled with javac. Calls must run in the order constructor,
 * parseArgs, configure.
 */
package jeus.servlet.jspclassic.compiler.batch;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.net.MalformedURLException;
import java.util.Hashtable;
import java.util.StringTokenizer;

import jeus.servlet.common.WebContainerVersionInfo;
import jeus.servlet.deployment.ConfigUtil;
import jeus.servlet.deployment.StartingException;
import jeus.servlet.deployment.WebContainer;
import jeus.servlet.deployment.descriptor.ContextDescriptor;
import jeus.servlet.deployment.descriptor.ContextGroupDescriptor;
import jeus.servlet.deployment.descriptor.DescriptorException;
import jeus.servlet.deployment.descriptor.LoggerDescriptor;
import jeus.servlet.deployment.descriptor.VirtualHostDescriptor;
import jeus.servlet.deployment.descriptor.WebAppDescriptor;
import jeus.servlet.deployment.descriptor.WebContainerDescriptor;
import jeus.servlet.jsp.compiler.JavacJavaCompiler;
import jeus.servlet.jsp.compiler.JspCompileException;
import jeus.servlet.util.URLResolver;
import jeus.util.ErrorMsgManager;
import jeus.util.JeusProperties;

public class BatchCompiler
{
  private static final String SERVLET_HOME = "servlet_home";

  /**
   * Group name used in webadmin mode, and the key under which configureNoXML always registers its
   * group descriptor.
   */
  public final static String WEBADMIN_CTXGRP_NAME = "classes";

  /**
   * Set true by setContainerMode at the end of every parseArgs call that has arguments.
   */
  private boolean standaloneMode = false;
  private boolean multiEngineMode = false;
  /**
   * Stays false only when there are no arguments or -noxml is given, because parseArgs turns it on
   * as soon as any argument is present.
   */
  private boolean configByXML = false;

  private String configFile = null;
  private String engineName = null;
  private String contextGroupName = null;
  private String contextName = null;
  private String contextSubPath = null;
  private String listFile = null;
  private String classPaths = null;
  private String rootDir = null;
  private String outputDir = null;
  /**
   * Context path given by -s. When it is non-null, configure takes the in-memory route; parseArgs
   * requires it to start with "/".
   */
  private String jspSource = null;

  private CompileManager compiler = null;
  private String currentDirectory = null;
  private File source = null;

  private boolean compileWebAdmin = false;
  private static final String JSP_MAPS_JAVA_FILE = "WebAdminJsps.java";

  private String compileOption;

  /**
   * Set by -q. It is static, so it can be read without a BatchCompiler instance.
   */
  public static boolean EXIT_ON_ERROR = false;

  /**
   * Fails with a StartingException unless JEUS_HOME and the jeus.servlethome system property are
   * both set.
   */
  public BatchCompiler() throws StartingException
  {
    if(JeusProperties.JEUS_HOME == null)
      throw new StartingException(2110);

    WebContainer.check();

    String servlet_home = System.getProperty("jeus.servlethome");

    if(servlet_home == null)
      throw new StartingException(2113);

    // The absolute form keeps the dot, so running from /home/u gives "/home/u/.". This value
    // becomes the default root and output directory for -s.
    File file = new File(".");
    currentDirectory = file.getAbsolutePath();
  }

  public void configure() throws StartingException
  {
    // The -s option takes priority over any configuration file options.
    if(jspSource != null)
    {
      configureNoXML();
      return;
    }

    compiler = new CompileManager(compileOption);
    compiler.initConstants(engineName, standaloneMode, false);
    compiler.setConfigByXML(configByXML);

    String configPath = null;
    // With no -f option, the default file name depends on the format: WEBMain.xml, or WEBMain.conf
    // under -noxml. Either way it sits in CONFIG_DIR, which is read only after initConstants has
    // run.
    if(configFile == null)
    {
      if(configByXML)
      {
        configPath = compiler.CONFIG_DIR + File.separator
            + "WEBMain.xml";
      }
      else
      {
        configPath = compiler.CONFIG_DIR + File.separator
            + "WEBMain.conf";
      }
    }
    else
    {
      // find proper config file
      File tmpConfigFile = new File(configFile);
      // An absolute -f path must be an existing file, and its parent becomes CONFIG_DIR. A
      // relative one is resolved against CONFIG_DIR, so "-f my.xml" with CONFIG_DIR "/c" gives
      // "/c/my.xml".
      if(tmpConfigFile.isAbsolute())
      {
        if(!tmpConfigFile.exists())
          throw new StartingException(2115, new String[]{configFile});

        if(tmpConfigFile.isDirectory())
          throw new StartingException(2116, new String[]{configFile});

        compiler.CONFIG_DIR = tmpConfigFile.getParent();
        configPath = configFile;
      }
      else
      {
        configPath = compiler.CONFIG_DIR + File.separator + configFile;
      }
    }

    // Checked again here so that the default and relative paths are verified too.
    File tmpConfigPath = new File(configPath);

    if(!tmpConfigPath.exists())
      throw new StartingException(2115, new String[]{configPath});

    if(tmpConfigPath.isDirectory())
      throw new StartingException(2116, new String[]{configPath});

    compiler.setConfigFile(tmpConfigPath);

    if(configByXML)
    {
      WebContainerDescriptor desc = ConfigUtil.getWebContainerDescriptorFromXML(configPath);
      compiler.setWebContainerDescriptor(desc);
    }
    else
    {
      WebContainerDescriptor desc = ConfigUtil.readContainerConfigBySer(configPath);
      compiler.setWebContainerDescriptor(desc);
    }

    // The container is started before any compile call.
    compiler.startContainer(compileWebAdmin);
    try
    {
      // The branches are tried in order, so -p wins over -l. A context name without a group
      // matches none of the first four branches: for example, "-c ctx" alone reaches
      // startCompile() and compiles everything.
      if(contextName != null && contextGroupName != null && contextSubPath != null)
      {
        compiler.startCompile(contextGroupName, contextName, (PrintWriter)null, contextSubPath);
      }
      else if(contextName != null && contextGroupName != null && listFile != null)
      {
        compiler.startCompile(contextGroupName, contextName, null, new File(listFile));
      }
      else if(contextName != null && contextGroupName != null)
      {
        compiler.startCompile(contextGroupName, contextName, null);
      }
      else if(contextGroupName != null)
      {
        compiler.startCompile(contextGroupName);
      }
      else
      {
        compiler.startCompile();
      }
    }
    catch(Throwable t)
    {
      // Every compile failure is wrapped in an unchecked exception; main reports it through its
      // Throwable branch.
      throw new RuntimeException(t);
    }
  }

  /**
   * Builds the container, group, context and web-app descriptors directly from the -s, -r, -d and
   * -k values, starts the container, and compiles the single context named "PreCompileContext".
   */
  private void configureNoXML() throws StartingException
  {
    // The map source path is fixed under JEUS_HOME/classes. The file is created and opened for
    // writing even when webadmin mode is off.
    String mapJava = JeusProperties.JEUS_HOME + File.separator + "classes" +
                      File.separator + "jeus" + File.separator + "tool" + File.separator +
                      "webadmin" + File.separator + "init" + File.separator +  JSP_MAPS_JAVA_FILE;
    File mapJavaFile = new File(mapJava);
    try
    {
      if (!mapJavaFile.exists())
        mapJavaFile.createNewFile();
    }
    catch(IOException ioe)
    {
      throw new StartingException(2807, mapJava, ioe);
    }

    PrintWriter writer = null;
    try
    {
      // FileOutputStream truncates any earlier content of the map file.
      writer = new PrintWriter(new FileOutputStream(mapJavaFile));
    }
    catch(FileNotFoundException fnfe)
    {
      throw new StartingException(2808, mapJava, fnfe);
    }

    compiler = new CompileManager(compileOption);
    compiler.initConstants(engineName, standaloneMode, false);

    try
    {
      // rootDir is stored both as the raw string and as a resolved URL; a string that cannot be
      // resolved is reported with code 2114.
      compiler.SERVLET_HOME_STR = rootDir;
      compiler.SERVLET_HOME = URLResolver.resolve(rootDir);
    }
    catch(MalformedURLException mue)
    {
      throw new StartingException(2114, rootDir);
    }

    compiler.setConfigByXML(configByXML);

    WebContainerDescriptor desc = new WebContainerDescriptor();
    ContextGroupDescriptor grpDesc = new ContextGroupDescriptor();
    ContextDescriptor ctxDesc = new ContextDescriptor();
    LoggerDescriptor logDesc = new LoggerDescriptor();
    WebAppDescriptor webAppDesc = new WebAppDescriptor();

    Hashtable jspConf = new Hashtable();
    String ps = System.getProperty("path.separator");
    File absoluteRootDir = new File(rootDir, jspSource);
    // Compiled output and the JSP work area share one directory.
    jspConf.put("CompileOutputDir", outputDir);
    jspConf.put("JspWorkDir", outputDir);

    if (compileWebAdmin)
      jspConf.put("jeus.servlet.jsp.precompile.webadmin", new Boolean(true));

    if(compileOption != null)
      jspConf.put("CompileOption", compileOption);

    // This local name must match the context name passed to both startCompile calls below.
    String contextName = "PreCompileContext";
    try
    {
      desc.setSecuritySwitch(false);

      grpDesc.setLoggingDescriptor(logDesc);
      grpDesc.setGroupName("precompile");
      grpDesc.setGroupDocBase("");
      grpDesc.setServletHome(rootDir);
      grpDesc.setJspConfig(jspConf);

      ctxDesc.setContextName(contextName);
      String ctxpath = null;

      // There are three layouts. Webadmin uses group "classes" with context path "/". A -s of "/"
      // maps the context onto the root itself. Any other -s, such as "/app", gives context path
      // "/app" and doc base "app".
      if (compileWebAdmin)
      {
        grpDesc.setGroupName(WEBADMIN_CTXGRP_NAME);
        grpDesc.setGroupDocBase("");
        ctxpath = "/";
        ctxDesc.setContextPath(ctxpath);
        ctxDesc.setDocBase("");
        grpDesc.setInitDefaultContext(true);
      }
      else if(jspSource.equals("/"))
      {
        ctxDesc.setContextPath("/");
        ctxDesc.setDocBase("");
        ctxpath = "/";
      }
      else
      {
        grpDesc.setInitDefaultContext(true);
        ctxDesc.setContextPath(jspSource);
        ctxDesc.setDocBase(jspSource.substring(1)); // remove the leading '/'
        ctxpath = jspSource;
      }

      ctxDesc.setWebAppDescriptor(webAppDesc);

      if(classPaths != null)
      {
        // Entries are split on the platform path separator, and each one gets a trailing file
        // separator. On Unix, "lib:ext/" becomes "lib/" and "ext/".
        StringTokenizer tokenizer = new StringTokenizer(classPaths, ps);
        while(tokenizer.hasMoreElements())
        {
          String p = tokenizer.nextToken();
          if(!p.endsWith(File.separator))
          {
            p = p + File.separator;
          }

          ctxDesc.addAddedClassPath(p);
        }
      }

      // The context is attached to the group's default virtual host. In the non-webadmin case the
      // group keeps the name "precompile" even though its map key is "classes".
      VirtualHostDescriptor vhostDesc = grpDesc.getDefaultVirtualHostDescriptor();
      vhostDesc.addContextDescriptor(ctxDesc);
      desc.addContextGroupDescriptor(WEBADMIN_CTXGRP_NAME, grpDesc);
    }
    catch(DescriptorException de)
    {
      throw new StartingException(2809, de);
    }
    compiler.setWebContainerDescriptor(desc);

    compiler.startContainer(compileWebAdmin);

    try
    {
      // The class header and static block are printed around startCompile, which receives the same
      // writer. The writer is closed before javac runs so that the source file on disk is
      // complete.
      if (compileWebAdmin)
      {
        writer.println("package jeus.tool.webadmin.init;");
        writer.println("import java.util.*;");
        writer.println("import jeus.servlet.deployment.descriptor.*;");
        writer.println("public class WebAdminJsps {");
        writer.println("    public static Hashtable jsps = new Hashtable();");
        writer.println("    public static Hashtable jspMaps = new Hashtable();");
        writer.println();
        writer.println("    static {");
            compiler.startCompile(WEBADMIN_CTXGRP_NAME, "PreCompileContext", writer, jspSource);
        writer.println("    }");
        writer.println("}");
        writer.close();
        compileJspMapsFile();
      }
      else
        compiler.startCompile("precompile", "PreCompileContext");
    }
    catch(Throwable t)
    {
      throw new RuntimeException(t);
    }
    finally
    {
      // Also runs when a compile fails, so the map file is closed on every path.
      writer.close();
    }
  }

  /**
   * Compiles the generated WebAdminJsps.java with JEUS_HOME/classes as the classpath, reusing the
   * same fixed path as configureNoXML.
   */
  private void compileJspMapsFile() throws JspCompileException
  {
    String classpath = JeusProperties.JEUS_HOME + File.separator + "classes";
    String mapJava = JeusProperties.JEUS_HOME + File.separator + "classes" +
                      File.separator + "jeus" + File.separator + "tool" + File.separator +
                      "webadmin" + File.separator + "init" + File.separator +  JSP_MAPS_JAVA_FILE;
    System.out.println("[BatchCompiler] compiling " + mapJava + "...");
    String fs = File.separator;
    JavacJavaCompiler compiler = null;
    // A separator starting with "/" means a Unix-style system; on other systems the classpath
    // argument is wrapped in double quotes.
    if (fs.startsWith("/"))
      compiler = new JavacJavaCompiler(classpath , null, classpath, null, mapJava);
    else
      compiler = new JavacJavaCompiler("\"" + classpath + "\"" , null, classpath, null, mapJava);
    compiler.compile();
  }

  /**
   * Fills the option fields from args, then applies defaults. With an empty array nothing is set,
   * although main has already printed the usage text and exited in that case.
   */
  public void parseArgs(String[] args) throws StartingException
  {
    String arg = null;
    String argName = null;
    String argValue = null;

    if(args.length <= 0)
    {
      return;
    }


    configByXML = true;
    for(int i = 0; i < args.length ; i++)
    {
      if(args[i].equals("-noxml"))
      {
        configByXML = false;
      }
      else if(args[i].equals("-webadmin"))
      {
        compileWebAdmin = true;
      }
      else if(args[i].equals("-q"))
      {
        EXIT_ON_ERROR = true;
      }
      else if(args[i].equals("-e"))
      {
        // Each option that takes a value advances i past it, and reports an error if the value is
        // missing. For example, "-e" as the last argument makes i equal args.length and throws
        // code 2118.
        i++;
        if (i == args.length)
          throw new StartingException(2118);
        engineName = args[i];
      }
      else if(args[i].equals("-f"))
      {
        i++;
        if (i == args.length)
          throw new StartingException(2118);
        configFile = args[i];
      }
      else if(args[i].equals("-g"))
      {
        i++;
        if (i == args.length)
          throw new StartingException("no context group name");
        contextGroupName = args[i];
      }
      else if(args[i].equals("-c"))
      {
        i++;
        if (i == args.length)
          throw new StartingException("no context name");
        contextName = args[i];
      }
      else if(args[i].equals("-p"))
      {
        i++;
        if (i == args.length)
          throw new StartingException("no sub-path");
        contextSubPath = args[i];
      }
      else if(args[i].equals("-l"))
      {
        i++;
        if (i == args.length)
          throw new StartingException("no listfile");
        listFile = args[i];
      }
      else if(args[i].equals("-k"))
      {
        i++;
        if (i == args.length)
          throw new StartingException("no classpaths");
        classPaths = args[i];
      }
      else if(args[i].equals("-r"))
      {
        i++;
        if (i == args.length)
          throw new StartingException("no rootdir");
        rootDir = args[i];
      }
      else if(args[i].equals("-d"))
      {
        i++;
        if (i == args.length)
          throw new StartingException("no outdir");
        outputDir = args[i];
      }
      else if(args[i].equals("-co"))
      {
        i++;
        if (i == args.length)
          throw new StartingException("no extra compile option");
        compileOption = args[i];
        // Commas stand for spaces in javac options, so "-g,-nowarn" becomes "-g -nowarn".
        compileOption = compileOption.replace(',', ' ');
      }
      else if(args[i].equals("-s"))
      {
        i++;
        if (i == args.length)
          throw new StartingException("no jsp_source");
        jspSource = args[i];
      }
      else if(args[i].equals("-h") || args[i].equals("-?") || args[i].equals("-help"))
      {
        // Both help and version end the process, so any arguments after them are never read.
        printUsage();
      }
      else if(args[i].equals("-v") || args[i].equals("-ver") || args[i].equals("-version"))
      {
        printVersion();
      }
    }


    // Webadmin mode overrides any -s, -r or -d value with fixed locations under JEUS_HOME/classes.
    if (compileWebAdmin)
    {
      jspSource = "/jeus/tool/webadmin/jsps";
      rootDir = JeusProperties.JEUS_HOME + File.separator + "classes" + File.separator;
      outputDir = JeusProperties.JEUS_HOME + File.separator + "classes" + File.separator;
    }

    // A run needs either a JSP source or an engine name; the engine name is checked here, before
    // setContainerMode assigns its default.
    if(jspSource == null && engineName == null)
    {
      throw new StartingException(2810);
    }

    if(jspSource != null)
    {
      if(!jspSource.startsWith("/"))
        throw new StartingException(2811, File.separator);

      // Root and output directories default to the directory the tool was started from.
      if(rootDir == null)
        rootDir = currentDirectory;

      if(outputDir == null)
        outputDir = currentDirectory;
    }

    // The mode is always standalone, because the literal "true" is passed.
    setContainerMode("true");
  }

  /**
   * Turns on standalone mode only for the exact string "true", and supplies a fixed engine name
   * when -e was not given.
   */
  private void setContainerMode(String mode) throws StartingException
  {
    if(mode != null && mode.equals("true"))
    {
      standaloneMode = true;
    }
    if(engineName == null)
    {
      engineName = "precompile_servlet_engine1";
    }
  }

  /**
   * Prints the usage text and ends the process with exit status 0.
   */
  private static void printUsage()
  {
    System.out.println("JEUS Web Container version: " + WebContainerVersionInfo.VERSION);
    System.out.println("jspc -e engine_name [-g grpname [-c ctxname [-p path | -l listfile]]] ");
    System.out.println("     [-noxml] [-q] [-f container_xml_path] [-co \"javac options\"]");
    System.out.println("  * pre-compile the jsp files of context ctxname of contextGroup grpname");
    System.out.println("  * if path omitted, entire jsp file of ctxname will be pre-compiled");
    System.out.println("  * if ctxname omitted, entire contexts of grpname will be pre-compiled");
    System.out.println("  * if ctxname and grpname omitted, entire contexts of engine_name will ");
    System.out.println("  * be pre-compiled");
    System.out.println("    -e                servlet engine name");
    System.out.println("    -g                context group name to compile");
    System.out.println("    -c                context name to compile");
    System.out.println("    -p                context relative path to compile (must start with '/')");
    System.out.println("    -l                filename of jsp file list to compile");
    System.out.println("    -noxml            configuration by .conf file");
    System.out.println("    -q                stop compilation on compile error");
    System.out.println("    -f cfgfile        configuration file name");
    System.out.println("    -co               extra javac compile option. space must be replaced by ','");
    System.out.println("    -h                this message");
    System.out.println("    -v                version information");
    System.exit(0);
  }

  private static void printVersion()
  {
    System.out.println("JEUS Web Container version: " + WebContainerVersionInfo.VERSION);
    System.exit(0);
  }

  /**
   * Exits with status 1 on any failure during construction, argument parsing or configuration, and
   * with 0 after a successful configure.
   */
  public static void main(String[] args) throws StartingException
  {
    BatchCompiler batchCompiler = null;

    // With no arguments, printUsage exits before ErrorMsgManager is initialised.
    if(args.length == 0 || args[0] == null)
    {
      printUsage();
    }

    ErrorMsgManager.init();

    try
    {
      batchCompiler = new BatchCompiler();
    }
    catch(StartingException se)
    {
      System.out.println(ErrorMsgManager.getLocalizedString(2122));
      System.exit(1);
    }

    try
    {
      batchCompiler.parseArgs(args);
    }
    catch(StartingException se)
    {
      se.printStackTrace(System.out);
      BatchCompiler compiler = batchCompiler;
      System.out.println(ErrorMsgManager.getLocalizedString(2122));
      System.exit(1);
    }
    catch(Throwable t)
    {
      System.out.println(ErrorMsgManager.getLocalizedString(2122));
      t.printStackTrace(System.out);
      System.exit(1);
    }

    try
    {
      batchCompiler.configure();
    }
    catch(StartingException se)
    {
      System.out.println(ErrorMsgManager.getLocalizedString(se));
      se.printStackTrace(System.out);
      // The root cause is printed separately so that the underlying error shows as well as the
      // wrapping StartingException.
      Throwable rootCause = se.getRootCause();
      if(rootCause != null)
        rootCause.printStackTrace(System.out);
      System.out.println(ErrorMsgManager.getLocalizedString(2122));
      System.exit(1);
    }
    catch(Throwable t)
    {
      System.out.println(ErrorMsgManager.getLocalizedString(2122));
      t.printStackTrace(System.out);
      System.exit(1);
    }

    System.exit(0);
  }
}
