/*
 * Writes timestamped log lines tagged " [Webservice] " through Logger.directLog, filtered by one
 * static level shared by the single DefaultLogger instance. Each public level method checks its
 * enabled test and then calls log; trace goes through logTrace instead, which prefixes the calling
 * class and method before calling log. A setLogLevel call changes filtering for every caller at
 * once.
 */
package jeus.webservices.utils.logging;

import java.util.Date;

import jeus.util.Logger;
import jeus.util.SimpleLogDateFormat;
import jeus.webservices.utils.JavaVersion;

public class DefaultLogger implements Log {

  /**
   * Higher numbers are more verbose, and a level is enabled when logLevel is at least its number:
   * with logLevel at WARNING (3), fatal, error and warn print while info, debug and trace do not.
   */
  public static final int FATAL = 1;
  public static final int ERROR = 2;
  public static final int WARNING = 3;
  public static final int INFORMATION = 4;
  public static final int DEBUG = 5;
  public static final int TRACE = 10;

  /**
   * Starts at DEBUG (5), so TRACE (10) output stays off until setLogLevel raises it to 10 or more.
   */
  public static int logLevel = DEBUG;

  protected SimpleLogDateFormat df = new SimpleLogDateFormat("[yyyy.MM.dd HH:mm:ss]");
  private static DefaultLogger logger;

  private DefaultLogger() {
  }

  /**
   * Creates the instance on the first call and returns that same object afterwards; the private
   * constructor makes this the only way to obtain one.
   */
  public static DefaultLogger getInstance() {
    if(logger == null) {
      logger = new DefaultLogger();
    }

    return logger;
  }

  public boolean isFatalEnabled() {
    if(logLevel >= FATAL) return true;
    return false;
  }

  public boolean isErrorEnabled() {
    if(logLevel >= ERROR) return true;
    return false;
  }

  public boolean isWarnEnabled() {
    if(logLevel >= WARNING) return true;
    return false;
  }

  public boolean isInfoEnabled() {
    if(logLevel >= INFORMATION) return true;
    return false;
  }

  public boolean isDebugEnabled() {
    if(logLevel >= DEBUG) return true;
    return false;
  }

  public boolean isTraceEnabled() {
    if(logLevel >= TRACE) return true;
    return false;
  }

  /**
   * No level check is made here, so callers must gate on the matching enabled test first. A
   * non-null throwable selects the two-argument directLog so it is logged along with the message.
   */
  private void log(Object message, Throwable throwable){
    StringBuffer buf = new StringBuffer(1024);
    
    
    String date = df.format(new Date());
    buf.append(date);
    buf.append(" [Webservice] ");
    buf.append(message);

    if (throwable != null) {
    	Logger.directLog(buf.toString(), throwable);
    } else
    	Logger.directLog(buf.toString());
  }

  public void debug(Object message, Throwable throwable) {
    if(isDebugEnabled()) {
      log(message, throwable);
    }
  }

  public void debug(Object message) {
    if(isDebugEnabled()) {
      log(message, null);
    }
  }

  public void error(Object message, Throwable throwable) {
    if(isErrorEnabled()) {
      log(message, throwable);
    }
  }

  public void error(Object message) {
    if(isErrorEnabled()) {
      log(message, null);
    }
  }

  public void fatal(Object message, Throwable throwable) {
    if(isFatalEnabled()) {
      log(message, throwable);
    }
  }

  public void fatal(Object message) {
    if(isFatalEnabled()) {
      log(message, null);
    }
  }

  public void info(Object message, Throwable throwable) {
    if(isInfoEnabled()) {
      log(message, throwable);
    }
  }

  public void info(Object message) {
    if(isInfoEnabled()) {
      log(message, null);
    }
  }

  public void warn(Object message, Throwable throwable) {
    if(isWarnEnabled()) {
      log(message, throwable);
    }
  }

  public void warn(Object message) {
    if(isWarnEnabled()) {
      log(message, null);
    }
  }

  public void trace(Object message, Throwable throwable){
      if(isTraceEnabled()) {
        logTrace(message, throwable);
      }
  }

  public void trace(Object message){
      if(isTraceEnabled()) {
        logTrace(message, null);
      }
  }

  private void logTrace(Object message, Throwable throwable){
    String className = null;
    String methodName = null;
    // The caller is looked up only on Java 5 or later; otherwise both names stay null and the
    // message gets no prefix.
    if (JavaVersion.isCompatible(5)) {
      Throwable dummyException = new Throwable();
      StackTraceElement locations[] = dummyException.getStackTrace();
      // These placeholders remain when the stack is too short to hold a caller frame.
      className = "unknown";
      methodName = "unknown";
      // frame 0 is logTrace, frame 1 is trace, frame 2 is the caller of trace
      if ((locations != null) && (locations.length > 2)) {
        StackTraceElement caller = locations[2];
        className = caller.getClassName();
        methodName = caller.getMethodName();
      }
    }
    StringBuffer buf = new StringBuffer(1024);
    if (className != null && methodName != null) {
      // For example, a call from Foo.bar yields "Foo#bar :" followed directly by the message.
      buf.append(className + "#" + methodName + " :");
    }

    buf.append(message);
    if(throwable != null){
      log(buf.toString(), throwable);
    } else {
      log(buf.toString(), null);
    }
  }

  public static int getLogLevel(){
    return logLevel;
  }

  /**
   * Any int is accepted; values below FATAL (1), such as 0, turn off all output.
   */
  public static void setLogLevel(int loggerdebuglevel){
    logLevel = loggerdebuglevel;
  }
}
