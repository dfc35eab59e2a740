/*
 * Reads typed values from Java system properties and falls back to a default when a value is
 * missing or cannot be parsed.
 */
package jeus.jms.common.util;

public class PropertyUtil {
  
  public static int getIntProperty(String propertyName, int defaultValue) {
    String timeout = System.getProperty(propertyName);
    try {
      // An unset property gives a null string, which parseInt rejects, so the default is returned.
      return Integer.parseInt(timeout);
    } catch (Exception e) {
    	return defaultValue;
    }
  }
  
  public static long getLongProperty(String propertyName, long defaultValue) {
    String timeout = System.getProperty(propertyName);
    try {
      return Long.parseLong(timeout);
    } catch (Exception e) {
    	return defaultValue;
    }
  }
  
  public static boolean getBooleanProperty(String propertyName, boolean defaultValue) {
    String enable = System.getProperty(propertyName);
    if (enable != null) {
		// Matching is exact, so "TRUE" or "yes" gives false rather than the default.
		return enable.equals("true");
	}
    
    return defaultValue;
  }
}
