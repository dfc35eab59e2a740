/*
 * Assembles the argument list for launching an engine container as a separate Java process. build
 * clears the list and then appends, in order: the java executable, descriptor command options,
 * VM-type flags, boot class path, class path, system properties, optional profiler arguments, the
 * bootstrapper main class and the full container name. Order matters because containStartWith only
 * sees arguments added earlier, so a descriptor option suppresses a later property with the same
 * prefix. Results are read with getCommandArray or toString after build.
 */
package jeus.server.enginecontainer;

import java.io.File;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Properties;
import java.util.StringTokenizer;

import jeus.descriptor.jeusserver.EngineContainerDescriptor;
import jeus.security.util.EncryptionUtil;
import jeus.server.JeusServer;
import jeus.server.JeusServerException;
import jeus.util.JeusBootstrapProperties;
import jeus.util.JeusBootstrapPropertyValues;
import jeus.util.QuotedStringTokenizer;
import jeus.util.StringUtil;
import jeus.util.properties.JeusEngineContainerProperties;
import jeus.util.properties.JeusManagerProperties;
import jeus.util.properties.JeusPropertyValues;

/**
 * This class is to build command of EngineContainer.
 */

public class ContainerProcessCommandBuilder {
  private static final String fs = File.separator;
  private static final String clsp = File.pathSeparator;

  /**
   * Holds every argument in launch order and is shared by build and the public add methods; build
   * clears it, so anything added before build is lost.
   */
  private List cmds = new ArrayList(50);
  private boolean isNativeThread = false;

  private boolean isServerJVM = true;
  private boolean isOldJVM = false;
  private boolean isNTService = false;

  /**
   * Name prefixes that select which of this JVM's system properties are copied to the container,
   * built by makeArrayFromCommaString from the replicate-properties setting, with a default array
   * holding "jeus.".
   */
  public static final String[] REPLICATE_PROPERTY_PREFIXS = StringUtil.makeArrayFromCommaString(JeusManagerProperties.REPLICATE_SYSTEM_PROPERTIES, new String[]{"jeus."});

  // for lazy-loading
  static Class jORBClass;
  /**
   * Both classes are cached by build on first use, so each is loaded only once; only their names
   * go into the command.
   */
  static Class engineContainerBootstrapperClass;

  /**
   * JVM_VERSION "old" adds no VM-type flag, "hotspot" (or none set) adds -server, and any other
   * value adds -classic.
   */
  public ContainerProcessCommandBuilder() {
    String sdkVer = JeusEngineContainerProperties.JVM_VERSION;
    if ("old".equals(sdkVer))
      isOldJVM = true;
    else if (sdkVer != null && !sdkVer.equals("hotspot"))
      isServerJVM = false;
    isNativeThread = JeusEngineContainerProperties.JVM_NATIVE;
    isNTService = JeusEngineContainerProperties.JVM_NT_SERVICE;
  }

  /**
   * root method which constructs command
   */
  public void build(EngineContainerDescriptor ecdesc) throws JeusServerException {
    try {
      String javaHome = System.getProperty("java.home");
      String jeusHome = JeusBootstrapProperties.JEUS_HOME;
      // The text after the last underscore keys the per-container properties; e.g. "node1_c2"
      // gives "c2", and a name with no underscore is used whole because lastIndexOf returns -1.
      String containerName = ecdesc.getName().substring(ecdesc.getName().lastIndexOf("_") + 1);

      cmds.clear();

      //<java>
      add(javaHome + fs + "bin" + fs + "java");
      // Descriptor options go in right after the executable so later containStartWith checks see
      // them; e.g. a -Dsun.boot.library.path option here stops the default one from being added.
      addAll(ecdesc.getCommandOption());
      if (!isOldJVM) {
        if (isServerJVM)
          add("-server");
        else
          add("-classic");
      }
      if (isNativeThread)
        add("-native");
      if (isNTService)
        add("-Xrs");
      String is64bits = JeusManagerProperties.VM_BITS;
      if (is64bits != null && is64bits.equals("64"))
        add("-d64");

      //<-Xbootclasspath>
      String jeusbootpath = JeusEngineContainerProperties.JEUS_BOOT_PATH;
      // The global boot path setting wins. Only when it is null or empty is the per-container
      // jeus.boot.path.<name> system property tried, and either text is split into separate
      // arguments.
      if (jeusbootpath != null && !jeusbootpath.equals("")) {
        addAll(jeusbootpath);
      } else {
        jeusbootpath = System.getProperty("jeus.boot.path." + ecdesc.getName().substring(ecdesc.getName().lastIndexOf("_") + 1));

        if (jeusbootpath != null && !jeusbootpath.equals(""))
          addAll(jeusbootpath);
      }

      // extension.jar is taken from /lib/system/extension.jar
      add("-Xbootclasspath/p:" + jeusHome + fs + "lib" + fs + "system" + fs + "extension.jar");

      //<-classpath>
      String classpath;
      add("-classpath");

      //<bootstrap.jar>
      classpath = "";
      // bootstrap.jar always comes first on the class path; a user resource path, if any, is
      // appended after the platform separator, e.g. ".../bootstrap.jar:/res" on Unix.
      classpath += jeusHome + fs + "lib" + fs + "system" + fs + "bootstrap.jar";

      //user resource
      String resourcePath = JeusEngineContainerProperties.JEUS_USER_RESOURCE;
      if (resourcePath != null) {
        classpath += (clsp + resourcePath);
      } else {
        resourcePath = System.getProperty("jeus.user.resource." + containerName);

        if (resourcePath != null) {
          classpath += (clsp + resourcePath);
        }
      }
      add(classpath);

      //<jeus.server.classpath>
      if (!ecdesc.getUserClassPath().equals(""))
        addProperty("jeus.server.classpath", ecdesc.getUserClassPath());
      //<java.security.policy>
      addProperty("java.security.policy=", jeusHome + fs + "config" + fs + "security" + fs + "policy");
      //<sun.boot.library.path>
      if (!JeusBootstrapPropertyValues.isUpperJDK5() && !containStartWith("-Dsun.boot.library.path"))
        addProperty("sun.boot.library.path", jeusHome + fs + "lib" + fs + "system" + clsp + JeusEngineContainerProperties.SUN_BOOT_LIB_PATH);

      //<replicated properties>
      for (int i = 0; i < JeusPropertyValues.propertiesForContainer.length; i++) {
        String property = JeusPropertyValues.propertiesForContainer[i];

        // Skipped when an earlier argument already starts with -D plus the name, so a value given
        // in the descriptor options overrides the one copied from this JVM.
        if (!containStartWith("-D" + property)) {
          String value = System.getProperty(property);
          if (value != null)
            addProperty(property, value);
        }
      }


      //<user defined system properties>
      Properties properties = null;
      properties = System.getProperties();

      Enumeration e = properties.propertyNames();
      while (e.hasMoreElements()) {
        String property = (String) e.nextElement();
        // Copies each current system property whose name starts with a replicate prefix, under the
        // same skip rule, so a property already added by the previous loop is not added twice.
        if (StringUtil.isStartWith(property, REPLICATE_PROPERTY_PREFIXS)) {
          if (!containStartWith("-D" + property)) {
            String value = System.getProperty(property);
            if (value != null)
              addProperty(property, value);
          }
        }
      }
      //</user defined system properties>

      //add naming features
      addProperty("java.naming.factory.initial", "jeus.jndi.JNSContextFactory");
      addProperty("java.naming.factory.url.pkgs", "jeus.jndi.jns.url");
      // ORB properties are passed only when a default ORB class is set; loading JORB here means a
      // missing class makes the whole build fail.
      if (JeusServer.defaultORBClassName != null) {
        addProperty("org.omg.CORBA.ORBClass", (jORBClass == null ? (jORBClass = loadClass("jeus.transaction.ots.JORB")) : jORBClass).getName());
        addProperty("jeus.CORBA.ORBClass", JeusServer.defaultORBClassName);
      }

      //protect mode
      boolean isProtectMode = false;
      // Protect mode is true exactly when a secret-key password is available, and the flag is
      // passed either way.
      if (EncryptionUtil.getPasswordForSecretKey() != null)
        isProtectMode = true;
      addProperty("jeus.server.protectmode", String.valueOf(isProtectMode));

      String profileArg = JeusEngineContainerProperties.PROFILE_EXECUTOR;
      // Same precedence as the boot path: the global profiler setting, else
      // jeus.profile.executor.<name>, each split into tokens.
      if (profileArg != null && !profileArg.equals(""))
        addAll(profileArg);
      else {
        profileArg = System.getProperty("jeus.profile.executor." + containerName);

        if (profileArg != null && !profileArg.equals(""))
          addAll(profileArg);
      }

      // main class
      add((engineContainerBootstrapperClass == null ? (engineContainerBootstrapperClass = loadClass("jeus.server.enginecontainer.EngineContainerBootstrapper")) : engineContainerBootstrapperClass).getName());
      //add container name
      add(ecdesc.getName());
    } catch (Throwable ex) {
      // Every failure, including errors, is wrapped in a JeusServerException.
      throw new JeusServerException("failed to build command", ex);
    }
  }

  public void add(String argument) {
    cmds.add(argument);
  }

  public void addAll(List arguments) {
    cmds.addAll(arguments);
  }

  public void addAll(String arguments) {
    cmds.addAll(tokenize(arguments));
  }

  /**
   * Example: key "a.b" and value "1" give the single argument "-Da.b=1".
   */
  public void addProperty(String key, String value) {
    cmds.add("-D" + key + "=" + value);
  }

  /**
   * Linear prefix scan over the arguments so far; e.g. "-Djeus.x" matches both "-Djeus.x=1" and
   * "-Djeus.xy=2".
   */
  public boolean containStartWith(String s) {
    for (int i = 0; i < cmds.size(); i++) {
      String cmd = (String) cmds.get(i);

      if (cmd.startsWith(s))
        return true;
    }

    return false;
  }

  /**
   * Returns a new array holding the arguments in their current order.
   */
  public String[] getCommandArray() {
    return (String[]) cmds.toArray(new String[0]);
  }

  /**
   * Puts a space after each argument, e.g. [java, -server] gives "java -server " with a trailing
   * space.
   */
  public String toString() {
    String cmd = "";

    for (int i = 0; i < cmds.size(); i++) {
      cmd += (cmds.get(i) + " ");
    }

    return cmd;
  }

  /**
   * Splits on space, tab, newline, carriage return and form feed using QuotedStringTokenizer.
   */
  private List tokenize(String arguments) {
    List args = new ArrayList(50);
    StringTokenizer tokens = new QuotedStringTokenizer(arguments, " \t\n\r\f", false, false);
    while (tokens.hasMoreTokens()) {
      args.add(tokens.nextToken());
    }
    return args;
  }

  /**
   * Loads a class by name, reporting a missing class as NoClassDefFoundError.
   */
  static Class loadClass(String className) {
    try {
      return Class.forName(className);
    } catch (ClassNotFoundException ex) {
      throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(ex);
    }
  }
}
