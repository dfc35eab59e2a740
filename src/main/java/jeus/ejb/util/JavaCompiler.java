package jeus.ejb.util;

import com.sun.tools.javac.Main;

import java.io.ByteArrayOutputStream;
import java.io.PrintWriter;
import java.lang.reflect.Method;

import jeus.util.JeusBootstrapProperties;
import jeus.util.JeusException;
import jeus.util.logging.JeusLogger;
import jeus.util.message.JeusMessage_EJB10;

/**
 * The <code>JavaComiler</code> wraps the implicit Java compile API in order to
 * compile a specified Java source file.
 *
 */
public final class JavaCompiler {
  // a property key to set compiler's execution mode to 'fork'.
  private static final String PROP_COMPILER_MODE = "jeus.compiler.mode";
  private static final String fs = System.getProperty("file.separator");
  private static final JeusLogger logger = (JeusLogger) JeusLogger.getLogger("jeus.ejb.util.JavaCompiler");

  /**
   * The compile method with log writer accepts string array, which is options
   * needed for the compile, and also the log writer. The returning value is
   * int value, which 0 means that no error occured and non-zero value
   * means some compile problems.
   *
   * @see com.sun.tools.javac.Main
   */
  public static Method method141;
  /**
   * At most one of method141 and method13 is set by the static block. When both are null, compile
   * falls back to the javax.tools compiler.
   */
  public static Method method13;
  
  static {
    Class compilerMainClass = null;
    try {
      compilerMainClass = JavaCompiler.compilerMainClass == null ? (JavaCompiler.compilerMainClass = classForName("com.sun.tools.javac.Main")) : JavaCompiler.compilerMainClass;
      // The two-argument form compile(String[], PrintWriter) is tried first, because it lets
      // compiler output be captured.
      method141 = compilerMainClass.getMethod("compile",
          new Class[] { JavaCompiler.stringArrayClass == null ? (JavaCompiler.stringArrayClass = classForName("[Ljava.lang.String;")) : JavaCompiler.stringArrayClass, JavaCompiler.printWriterClass == null ? (JavaCompiler.printWriterClass = classForName("java.io.PrintWriter")) : JavaCompiler.printWriterClass });
      if (logger.isLoggable(JeusMessage_EJB10._6204_LEVEL))
        logger.log(JeusMessage_EJB10._6204_LEVEL, JeusMessage_EJB10._6204, "com.sun.tools.javac.Main - 1.4.1");
    } catch (Throwable t) {
      try {
        method13 = compilerMainClass.getMethod("compile",
            new Class[] { JavaCompiler.stringArrayClass == null ? (JavaCompiler.stringArrayClass = classForName("[Ljava.lang.String;")) : JavaCompiler.stringArrayClass });
        if (logger.isLoggable(JeusMessage_EJB10._6204_LEVEL))
          logger.log(JeusMessage_EJB10._6204_LEVEL, JeusMessage_EJB10._6204, "com.sun.tools.javac.Main - 1.3");
      } catch (Throwable exc) {
        if (logger.isLoggable(JeusMessage_EJB10._6204_LEVEL))
          logger.log(JeusMessage_EJB10._6204_LEVEL, JeusMessage_EJB10._6204, "sun.tools.javac.Main - deprecated");
      }
    }
  }

 /**
   * Compile the specified file to be EJB Object Implementation files. Compile
   * arguments should be specified in <code>compile_args</code>.
   *
   * @param compile_args java compile arguments
   * @throws JeusException Thrown when failed to compile.
   */
  public static void compile(String[] compile_args) throws JeusException {
    try {

      String isJavacFork = System.getProperty(PROP_COMPILER_MODE);
      if (isJavacFork != null && isJavacFork.equalsIgnoreCase("fork")) {
        // The command is built as one string, and Runtime.exec(String) splits it on whitespace.
        // Arguments must therefore not contain spaces.
        String command = new StringBuffer().append(JeusBootstrapProperties.JDK_HOME).append(fs).append("bin")
                .append(fs).append("javac").toString();
        for (int i = 0; i < compile_args.length; i++)
          command = new StringBuffer().append(command).append(" ").append(compile_args[i]).toString();
        
        Runtime runtime = Runtime.getRuntime();
        Process javacProc = runtime.exec(command);
        String message = StringUtil.getStringFromInputStream(javacProc);
        if (logger.isLoggable(JeusMessage_EJB10._6205_LEVEL))
          logger.log(JeusMessage_EJB10._6205_LEVEL, JeusMessage_EJB10._6205, message);
        if (javacProc.waitFor() != 0) {
          throw new JeusException(JeusMessage_EJB10._6201, message);
        }
       
      } else {
        if (logger.isLoggable(JeusMessage_EJB10._6203_LEVEL)) {
          StringBuffer buffer = new StringBuffer("javac");
          for (int i = 0; i < compile_args.length; i++) {
            String compile_arg = compile_args[i];
            buffer.append(' ').append(compile_arg);
          }
          logger.logp(JeusMessage_EJB10._6203_LEVEL, "JavaCompiler", "compile", JeusMessage_EJB10._6203,
                  buffer.toString());
        }

        if (method141 != null) {
          ByteArrayOutputStream bos = new ByteArrayOutputStream();
          PrintWriter pw = new PrintWriter(bos);
          // A null target works because this compile is static. method13 below is an instance
          // method and needs a Main.
          Object result = method141.invoke(null, new Object[] { compile_args, pw });
          // Flushed before bos.toString() so buffered compiler messages appear in the exception.
          pw.flush();
          bos.flush();

          int status = ((Integer) result).intValue();
          if (status != 0) {
            throw new JeusException(JeusMessage_EJB10._6201, bos.toString());
          }

        } else if (method13 != null) {
          Object result = method13.invoke(new Main(), new Object[] { compile_args });

          int status = ((Integer) result).intValue();
          if (status != 0) {
            // This form writes its messages to stdout, so they cannot be attached to the
            // exception.
            throw new JeusException(JeusMessage_EJB10._6201, "output message in the stdout");
          }

        } else {
          // The old sun.tools.javac compiler is gone; the platform compiler (javax.tools) runs.
          ByteArrayOutputStream baos = new ByteArrayOutputStream();
          javax.tools.JavaCompiler java_compiler = javax.tools.ToolProvider.getSystemJavaCompiler();
          boolean result = java_compiler != null && java_compiler.run(null, baos, baos, compile_args) == 0;
          if (result == false) {
            throw new JeusException(JeusMessage_EJB10._6201, baos.toString());
          }
        }
      }
    } catch (JeusException ex1) {
      // Rethrown as-is so it is not wrapped again as a 6202 failure.
      throw ex1;

    } catch (Throwable ex) {
      if (logger.isLoggable(JeusMessage_EJB10._6202_LEVEL))
        logger.logp(JeusMessage_EJB10._6202_LEVEL, "JavaCompiler", "compile", JeusMessage_EJB10._6202, ex);

      throw new JeusException(JeusMessage_EJB10._6202, ex);
    }

  }
  
  /**
   * Loads the named class, turning a missing class into a
   * <code>NoClassDefFoundError</code>.
   *
   * @param name  The class name to load.
   * @return  The loaded class.
   */
  static Class classForName(String name) {
    try {
      return Class.forName(name);
    } catch (ClassNotFoundException cnfe) {
      throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(cnfe);
    }
  }

  
  /**
   * These caches have no initializers on purpose. Field initializers run in textual order after
   * the static block, so adding "= null" would wipe the values the block sets.
   */
  static Class compilerMainClass;
  static Class stringArrayClass;
  static Class printWriterClass;
}
