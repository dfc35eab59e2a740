/*
 * Loads one shared set of explorer settings, seeded with a built-in data source JNDI name and
 * overlaid with any entries from a classpath properties resource. Lookups build the instance
 * lazily on first use and fall back to a caller-supplied default.
 */
package jeus.webservices.uddi.client.util;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import org.apache.juddi.util.Loader;

public class Config extends Properties {

  /**
   * Resolved through the juddi Loader; when it is not found only the built-in entry remains.
   */
  private static final String PROPFILE_NAME = "uddiexplorer.properties";
  private static Config config = null;

  private Config() {
    // Put before loading so that a matching key in the resource file replaces it through putAll.
    put("uddiexplorer.dataSource", "java:comp/env/jdbc/uddiDB");
    try {
      InputStream stream = Loader.getResourceAsStream(PROPFILE_NAME);
      if (stream != null) {
        try {
          Properties props = new Properties();
          props.load(stream);
          putAll(props);
        } finally {
          stream.close();
        }
      }
    } catch (IOException ex) {
      // The failure is printed, not rethrown, so the instance still exists with only the built-in
      // entry.
      System.out.println(new StringBuffer()
                           .append("[UDDI Explorer] An error occured while ")
                           .append("loading UDDI Explorer properties from ")
                           .append("\"")
                           .append(PROPFILE_NAME)
                           .append("\"")
                           .append(": ")
                           .append(ex.getMessage()).toString());
    }
  }

  public static String getStringProperty(String key, String defaultValue) {
    // Null key or absent entry yields defaultValue, but a key present only as the built-in entry
    // returns that entry, e.g. "uddiexplorer.dataSource" with no resource file gives
    // "java:comp/env/jdbc/uddiDB".
    String stringVal = defaultValue;
    String propValue = getStringProperty(key);
    if (propValue != null) {
      stringVal = propValue;
    }
    return stringVal;
  }

  private static String getStringProperty(String key) {
    if (config == null) {
      config = createConfig();
    }
    if (key == null) {
      return null;
    }
    if (config == null) {
      return null;
    }
    return config.getProperty(key);
  }

  private static synchronized Config createConfig() {
    // Rechecked under the lock so concurrent first callers end up sharing one instance.
    if (config == null) {
      config = new Config();
    }
    return config;
  }
}
