package jeus.webservices.utils.logging;

/**
 * Logger of the web services tools, with the levels fatal, error, warn, info, debug and trace.
 */
public interface Log {
  boolean isFatalEnabled();

  boolean isErrorEnabled();

  boolean isWarnEnabled();

  boolean isInfoEnabled();

  boolean isDebugEnabled();

  boolean isTraceEnabled();

  void fatal(Object message);

  void fatal(Object message, Throwable throwable);

  void error(Object message);

  void error(Object message, Throwable throwable);

  void warn(Object message);

  void warn(Object message, Throwable throwable);

  void info(Object message);

  void info(Object message, Throwable throwable);

  void debug(Object message);

  void debug(Object message, Throwable throwable);

  void trace(Object message);

  void trace(Object message, Throwable throwable);
}
