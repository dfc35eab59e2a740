/*
 * Hands every caller the one shared DefaultLogger, whatever context string is passed.
 */
package jeus.webservices.utils.logging;

public class LogFactory {

  private static Log servletLogger;
  private static Log ejbLogger;

  private static boolean isServletContext = true;

  public static Log getLog(String context) {
	  return DefaultLogger.getInstance();
  }
}
