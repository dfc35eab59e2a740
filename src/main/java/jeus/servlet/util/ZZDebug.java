package jeus.servlet.util;

import java.io.PrintWriter;

/**
debug methods.
**/
public class ZZDebug {
  public static final int SCP = 1;

  public static final int ALL = Integer.MAX_VALUE;

  /**
   * Read once at class load. If the property is unset, this is "[null] ".
   */
  public static final String ENGINE_NAME = "[" +System.getProperty("jeus.enginename")+ "] ";

  /**
   * -1 matches neither SCP nor ALL, so the type-checked log methods print nothing until setLogType
   * is called.
   */
  private static int logType = -1;

  private ZZDebug() {}

  /**
   * specify the type of loggging
   * @param type valid values are below
   *        SCP    log method will work only to the SCP thread
   *        ALL    log method works for all happening
   * @see log(int, String)
   **/
  public static void setLogType(int type) {
    logType = type;
  }

  /**
   * get the number of current log type
   **/
  public static int getLogType() {
    return logType;
  }

  /**
   * check whether this type can be logged or not
   * @param type the type number to be checked
   * @return boolean indicating of this type can be logged or not
   **/
  public static boolean checkLogType(int type) {
    // Only ALL lets every type through. Any other setting needs an exact match, so types cannot be
    // combined as bits.
    if (logType == type || logType == ALL) {
      return true;
    } else {
      return false;
    }
  }

  /**
   * Prints an empty line.
   */
  public static void log() {
    System.out.println();
  }

  /**
   * newline is ignored; the line is never ended.
   */
  public static void log(String step, String msg, boolean newline) {
    System.out.print("<" + step + ">" + msg);
  }

  public static void log(String msg) {
    System.out.println(msg);
  }

  public static void log(String msg, Throwable e) {
    System.out.println(msg);
    e.printStackTrace(System.out);
  }

  public static void log(String step, String msg) {
    System.out.println("<" + step + ">" + msg);
  }

  public static void log(String step, String msg, Throwable e) {
    System.out.println("<" + step + ">" + msg);
    e.printStackTrace(System.out);
  }

  public static void log(int type, String msg) {
    if (checkLogType(type)) {
      // Only SCP messages get the engine prefix.
      if (type == SCP) {
        System.out.println(ENGINE_NAME +msg);
      } else {
        System.out.println(msg);
      }
    }
  }

  public static void log(int type, String msg, Throwable e) {
    if (checkLogType(type)) {
      if (type == SCP) {
        System.out.println(ENGINE_NAME +msg);
      } else {
        System.out.println(msg);
      }
      e.printStackTrace(System.out);
    }
  }

  public static void log(int type, String step, String msg) {
    if (checkLogType(type)) {
      if (type == SCP) {
        System.out.println(ENGINE_NAME +"<" + step + ">" + msg);
      } else {
        System.out.println("<" + step + ">" + msg);
      }
    }
  }

  public static void log(int type, String step, String msg, Throwable e) {
    if (checkLogType(type)) {
      if (type == SCP) {
        System.out.println(ENGINE_NAME +"<" + step + ">" + msg);
      } else {
        System.out.println("<" + step + ">" + msg);
      }
      e.printStackTrace(System.out);
    }
  }

  public static void log(PrintWriter out, String msg) {
    out.println(msg);
  }
}
