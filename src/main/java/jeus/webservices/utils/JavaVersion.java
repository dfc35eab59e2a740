package jeus.webservices.utils;

/**
 * The feature version of the running Java: "1.5.0_22" gives 5, "17.0.2" gives 17.
 */
public class JavaVersion {
  private static final int version = parse(System.getProperty("java.specification.version", "1.4"));

  static int parse(String spec) {
    if (spec.startsWith("1.")) {
      spec = spec.substring(2);
    }
    int end = 0;
    while (end < spec.length() && Character.isDigit(spec.charAt(end))) {
      end++;
    }
    return end == 0 ? 0 : Integer.parseInt(spec.substring(0, end));
  }

  /**
   * Whether the running Java is of the given feature version or later.
   */
  public static boolean isCompatible(int featureVersion) {
    return version >= featureVersion;
  }
}
